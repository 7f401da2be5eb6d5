package com.belvito.umirides.model;

/**
 * A latitude and longitude pair, as stored for the device's position and sent as the price
 * request's Pickup and Delivery ({"Latitude":..,"Longitude":..}). The fields are read directly.
 */
public class MyLatLong {

    public double Latitude;

    public double Longitude;

    public MyLatLong(double latitude, double longitude) {
        Latitude = latitude;
        Longitude = longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }
}
