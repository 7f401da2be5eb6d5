package com.belvito.umirides.manager;

import android.content.Context;
import android.util.Log;

import com.belvito.umirides.util.Constant;
import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class PlacesManager {

	public static final String NEARBY_SERVICE = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?";
	
	public static void getNearbyPlacesService(Context context, LatLng latLng, AsyncHttpResponseHandler handler) 
	{		
		String urlWithoutKey = NEARBY_SERVICE + "location=" + latLng.latitude + "," + latLng.longitude + "&radius=500";
		String url = urlWithoutKey + "&key=" + Constant.PLACES_BROWSER_KEY;
		// The API key is kept out of the log
		Log.e("URL", urlWithoutKey);
		// These calls change the shared static client, so they also affect later requests made
		// through it. DEFAULT_TIMEOUT is 60 s.
		BaseManager.client.setTimeout(BaseManager.DEFAULT_TIMEOUT);
		// Turned off so the hand-built query, comma included, goes out as written.
		BaseManager.client.setURLEncodingEnabled(false);
		BaseManager.client.get(url, null, handler);
	}
}
