/*
 * Posts nearby-vehicle search parameters as JSON under the "VehicleLocation/" path through a new
 * BaseManager.
 */
package com.belvito.umirides.manager;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.util.Map;

public class VehicleLocationManager {

	public static final String VEHICLE_LOCATION = "VehicleLocation";

	public static final String NEARBY_VEHICLES = "NearbyVehicles";

	public static void getNearByVehicles(Context context, String url, Map<String, Object> params, IRestResponse listener)
	{
		Gson gson = new Gson();
		String data = gson.toJson(params);
		Log.e("NearByVehicles params", data);
		// The caller's url becomes a suffix, so "NearbyVehicles" gives
		// "VehicleLocation/NearbyVehicles".
		url = VEHICLE_LOCATION + "/" + url;
        new BaseManager(context).post(context, url, data, listener);
	}
}
