/*
 * Holds one nearby vehicle as Gson reads it from JSON: its id, position, status, zone, distance
 * and timing text. It implements Serializable. Each getter returns its field unchanged. Position
 * fields are primitive doubles, while the other fields are wrapped or text and can be null.
 */
package com.belvito.umirides.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NearByVehicles implements Serializable {
    @SerializedName("VehicleId")
    Integer VehicleId;
    @SerializedName("LastModifiedDate")
    String LastModifiedDate;
    /**
     * A primitive double, so a missing "VehLat" key leaves 0.0. A real 0.0 coordinate cannot be
     * told apart from an absent one.
     */
    @SerializedName("VehLat")
    double VehLat;
    /**
     * Follows the same primitive rule as VehLat: it is never null and defaults to 0.0.
     */
    @SerializedName("VehLong")
    double VehLong;
    @SerializedName("Status")
    Integer Status;

    /**
     * Kept as text and returned unparsed. Callers that need a number must convert it themselves
     * and handle text that is not numeric.
     */
    @SerializedName("Distance")
    String Distance;
    /**
     * Stored as a string, not a Boolean, so callers compare the text as received.
     */
    @SerializedName("WithPassenger")
    String WithPassenger;
    @SerializedName("ZoneId")
    Integer ZoneId;
    @SerializedName("VehicleLastSyncedOn")
    String VehicleLastSyncedOn;
    @SerializedName("Directions")
    String Directions;

    public NearByVehicles() {
    }

    public Integer getVehicleId() {
        return VehicleId;
    }

    public void setVehicleId(Integer vehicleId) {
        VehicleId = vehicleId;
    }

    public String getLastModifiedDate() {
        return LastModifiedDate;
    }

    public void setLastModifiedDate(String lastModifiedDate) {
        LastModifiedDate = lastModifiedDate;
    }

    public double getVehLat() {
        // Returns a primitive, so no null check is needed, unlike the Integer getters such as
        // getVehicleId and getStatus.
        return VehLat;
    }

    public void setVehLat(double vehLat) {
        VehLat = vehLat;
    }

    public double getVehLong() {
        return VehLong;
    }

    public void setVehLong(double vehLong) {
        VehLong = vehLong;
    }

    public Integer getZoneId() {
        return ZoneId;
    }

    public void setZoneId(Integer zoneId) {
        ZoneId = zoneId;
    }

    public Integer getStatus() {
        return Status;
    }

    public void setStatus(Integer status) {
        Status = status;
    }

    public String getVehicleLastSyncedOn() {
        return VehicleLastSyncedOn;
    }

    public void setVehicleLastSyncedOn(String vehicleLastSyncedOn) {
        VehicleLastSyncedOn = vehicleLastSyncedOn;
    }

    public String getWithPassenger() {
        return WithPassenger;
    }

    public void setWithPassenger(String withPassenger) {
        WithPassenger = withPassenger;
    }

    public String getDirections() {
        return Directions;
    }

    public void setDirections(String directions) {
        Directions = directions;
    }

    public String getDistance() {
        return Distance;
    }

    public void setDistance(String distance) {
        Distance = distance;
    }

}
