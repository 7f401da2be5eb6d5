/*
 * Holds one address as read from JSON, and getMap turns it back into a parameter map. Gson accepts
 * several key spellings for the location and formatted-address fields. The two constructors differ
 * only in whether AddressType is set up front. Every other field starts null until it is parsed or
 * set. getMap reads the fields as they are at the time of the call.
 */
package com.belvito.umirides.model;

import com.belvito.umirides.util.Constant;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LocationAddress implements Serializable {

    @SerializedName("DisplayName")
    String displayAddress;
    @SerializedName("ExternalPlaceId")
    String externalPlaceId;
    @SerializedName("Id")
    Integer id;
    @SerializedName("Latitude")
    String latitude;
    @SerializedName("Longitude")
    String longitude;
    @SerializedName("Street")
    String street;
    @SerializedName("StreetNo")
    String streetNo;
    /**
     * Gson fills this from "location", "vicinity" or "Location", whichever the JSON carries. If
     * more than one key is present, the last one in the payload wins.
     */
    @SerializedName(value = "location", alternate = {"vicinity", "Location"})
    String location;
    @SerializedName("PostalNo")
    String postalNo;
    /**
     * Accepts "formattedAddress", "name" or "FormattedAddress". A payload that uses "name" for a
     * place therefore lands here.
     */
    @SerializedName(value = "formattedAddress", alternate = {"name", "FormattedAddress"})
    String formattedAddress;
    @SerializedName("Timestamp")
    String timestamp;
    /**
     * Has no annotation and binds to the JSON key "SpecialLocationId". It is the only value getMap
     * adds conditionally.
     */
    Integer SpecialLocationId;
    @SerializedName("AddressType")
    String AddressType;
    Boolean isFavorite;

    public LocationAddress() {
    }

    /**
     * Sets only the address type. Every other field stays null until it is parsed or set.
     */
    public LocationAddress(String AddressType) {
        this.AddressType = AddressType;
    }

    public String getDisplayAddress() {
        return displayAddress;
    }

    public void setDisplayAddress(String displayAddress) {
        this.displayAddress = displayAddress;
    }

    public String getExternalPlaceId() {
        return externalPlaceId;
    }

    public void setExternalPlaceId(String externalPlaceId) {
        this.externalPlaceId = externalPlaceId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNo() {
        return streetNo;
    }

    public void setStreetNo(String streetNo) {
        this.streetNo = streetNo;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPostalNo() {
        return postalNo;
    }

    public void setPostalNo(String postalNo) {
        this.postalNo = postalNo;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getSpecialLocationId() {
        return SpecialLocationId;
    }

    public void setSpecialLocationId(Integer specialLocationId) {
        SpecialLocationId = specialLocationId;
    }

    public String getAddressType() {
        return AddressType;
    }

    public void setAddressType(String addressType) {
        AddressType = addressType;
    }

    public Map<String, Object> getMap() {
        // A new HashMap is built on every call, so changes a caller makes to the map do not touch
        // this object. HashMap accepts null values, so fields that are unset are stored as null
        // entries.
        Map<String, Object> map = new HashMap<>();
        // Reads the id field directly, not through getId. Either way the value is the same
        // possibly null Integer.
        map.put(Constant.ID, id);
        map.put(Constant.BOOKING_LATITUDE_PARAM, getLatitude());
        map.put(Constant.BOOKING_LONGITUDE_PARAM, getLongitude());
        map.put(Constant.BOOKING_STREET_PARAM, getStreet());
        map.put(Constant.BOOKING_STREETNO_PARAM, getStreetNo());
        map.put(Constant.BOOKING_LOCATION_PARAM, getLocation());
        map.put(Constant.BOOKING_POSTALNO_PARAM, getPostalNo());
        // Uses the literal key "AddressType" rather than a Constant entry, so renaming it here
        // changes the request key.
        map.put("AddressType", getAddressType());
        map.put(Constant.BOOKING_FORMATTEDADDRESS_PARAM, getFormattedAddress());
        map.put(Constant.EXTERNAL_PLACE_ID, getExternalPlaceId());
        // When SpecialLocationId is null the key is left out entirely, where other null fields
        // still get an entry with a null value.
        if (SpecialLocationId != null)
            map.put(Constant.BOOKING_SPECIAL_LOCATION_ID_PARAM, SpecialLocationId);
        return map;
    }
}
