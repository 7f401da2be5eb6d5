package com.belvito.umirides.model;

/**
 * One entry of the language list: the language id, its flag drawable and its display name.
 */
public class Country {

    int id;

    int thumb;

    String name;

    public Country(int id, int thumb, String name) {
        this.id = id;
        this.thumb = thumb;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getThumb() {
        return thumb;
    }

    public String getName() {
        return name;
    }
}
