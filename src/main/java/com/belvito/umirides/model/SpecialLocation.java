package com.belvito.umirides.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a central's special location (an airport, a station ...), offered among the
 * address suggestions with its own coordinates. Latitude and longitude are numeric strings.
 */
public class SpecialLocation {

    @SerializedName("Id")
    Integer id;
    @SerializedName("DisplayName")
    String displayName;
    @SerializedName("FormattedAddress")
    String formattedAddress;
    @SerializedName("Latitude")
    String latitude;
    @SerializedName("Longitude")
    String longitude;
    @SerializedName("Street")
    String street;
    @SerializedName("StreetNo")
    String streetNo;
    @SerializedName("PostalNo")
    String postalNo;
    @SerializedName("Location")
    String location;

    public SpecialLocation() {
    }

    public Integer getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNo() {
        return streetNo;
    }

    public String getPostalNo() {
        return postalNo;
    }

    public String getLocation() {
        return location;
    }
}
