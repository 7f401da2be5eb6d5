/*
 * Carries one address (coordinates, street parts, formatted text and an optional special-location
 * id) and turns it into a request map. Values come in through the eleven-argument constructor or
 * the setters, and getMap reads them back under keys taken from Constant. The class is
 * Serializable and has no SerializedName annotations, so any JSON mapping would use the field
 * names as written.
 */
package com.belvito.umirides.model;

import com.belvito.umirides.util.Constant;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AddressInfo implements Serializable {
    /**
     * Id is a wrapper and may be null, while Latitude and Longitude are primitives that read 0.0
     * until set, so an unset coordinate cannot be told apart from a real 0.0.
     */
    Integer Id;
    String displayName;
    double Latitude;
    double Longitude;

    public AddressInfo() {
    }

    /**
     * Copies each argument straight into its field with no checks; null strings and a null id are
     * kept as given.
     */
    public AddressInfo(Integer id, String displayName, double latitude, double longitude, String street, String streetNo, String postalNo, String location, String formattedAddress, boolean isSpecialLocation, Integer specialLocationId) {
        Id = id;
        this.displayName = displayName;
        Latitude = latitude;
        Longitude = longitude;
        Street = street;
        StreetNo = streetNo;
        PostalNo = postalNo;
        Location = location;
        FormattedAddress = formattedAddress;
        this.isSpecialLocation = isSpecialLocation;
        SpecialLocationId = specialLocationId;
    }

    String Street;
    String StreetNo;
    String PostalNo;
    String Location;
    String FormattedAddress;
    /**
     * The flag and SpecialLocationId are set independently of each other, and getMap looks only at
     * the id, never at this flag.
     */
    boolean isSpecialLocation;
    Integer SpecialLocationId;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Integer getId() {
        return Id;
    }

    public void setId(Integer id) {
        Id = id;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public String getStreet() {
        return Street;
    }

    public void setStreet(String street) {
        Street = street;
    }

    public String getStreetNo() {
        return StreetNo;
    }

    public void setStreetNo(String streetNo) {
        StreetNo = streetNo;
    }

    public String getPostalNo() {
        return PostalNo;
    }

    public void setPostalNo(String postalNo) {
        PostalNo = postalNo;
    }

    public String getFormattedAddress() {
        return FormattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        FormattedAddress = formattedAddress;
    }

    public boolean isSpecialLocation() {
        return isSpecialLocation;
    }

    public void setSpecialLocation(boolean specialLocation) {
        isSpecialLocation = specialLocation;
    }

    public Integer getSpecialLocationId() {
        return SpecialLocationId;
    }

    public void setSpecialLocationId(Integer specialLocationId) {
        SpecialLocationId = specialLocationId;
    }

    /**
     * Builds a new map on each call. Latitude and longitude are boxed to Double, and null strings
     * are stored as null values, which HashMap allows. Id, displayName and the flag are left out.
     * The id key is added only when SpecialLocationId is non-null: with null there are seven puts,
     * and with an id of 42 an eighth put stores 42.
     */
    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(Constant.BOOKING_LATITUDE_PARAM, getLatitude());
        map.put(Constant.BOOKING_LONGITUDE_PARAM, getLongitude());
        map.put(Constant.BOOKING_STREET_PARAM, getStreet());
        map.put(Constant.BOOKING_STREETNO_PARAM, getStreetNo());
        map.put(Constant.BOOKING_LOCATION_PARAM, getLocation());
        map.put(Constant.BOOKING_POSTALNO_PARAM, getPostalNo());
        map.put(Constant.BOOKING_FORMATTEDADDRESS_PARAM, getFormattedAddress());
        if (SpecialLocationId != null) {
            map.put(Constant.BOOKING_SPECIAL_LOCATION_ID_PARAM, SpecialLocationId);
        }
        return map;
    }
}
