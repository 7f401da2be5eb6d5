package com.belvito.umirides.model;

/**
 * One address suggestion: the text shown, and either the place id to look its details up with or,
 * for a central's special location, that location itself (then the place id is null).
 */
public class AddressWithPlaceId {

    String address;

    String placeId;

    SpecialLocation specialLocation;

    public AddressWithPlaceId(String address, String placeId, SpecialLocation specialLocation) {
        this.address = address;
        this.placeId = placeId;
        this.specialLocation = specialLocation;
    }

    public String getAddress() {
        return address;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpecialLocation getSpecialLocation() {
        return specialLocation;
    }
}
