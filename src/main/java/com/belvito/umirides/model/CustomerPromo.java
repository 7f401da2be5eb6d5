/*
 * Holds a promotion's name, title and description as read by Gson from the keys Name, Title and
 * Description. It implements Serializable, so Java serialization can write it, and its getters
 * return fields unchanged, possibly null.
 */
package com.belvito.umirides.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomerPromo implements Serializable {
    @SerializedName("Name")
    String Name;
    @SerializedName("Title")
    String Title;
    @SerializedName("Description")
    String Description;

    public CustomerPromo() {
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }
}
