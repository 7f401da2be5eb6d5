/*
 * Carries an order's vehicle position plus driver and vehicle details as mutable, nullable
 * strings, so coordinates and rating must be parsed before numeric use.
 */
package com.belvito.umirides.model

data class VehicleOrderDetail (
    var VehicleLocationLatitude: String? = null,
    var VehicleLocationLongitude: String? = null,
    var TrackUrl: String? = null,
    var DriverName: String? = null,
    var DriverRating: String? = null,
    var VehicleRegistrationNumber: String? = null,
    var VehicleName: String? = null,
    var VehicleColor: String? = null,
    var VehicleMake: String? = null,
    var VehicleModel: String? = null)
