/*
 * Serializes price request maps to JSON and sends them through BaseManager.postPriceAPI, which,
 * unlike post, also receives the customer id.
 */
package com.belvito.umirides.manager;

import android.content.Context;
import android.util.Log;

import com.belvito.umirides.util.BuildUtils;
import com.google.gson.Gson;

import java.util.Map;

public class PriceManager {

	private static final String ALL_CAR_PRICE_CALCULATOR = "AllCarPricesCalculator";

	/**
	 * Shared static path segment that postAllCarPricesCalculator overwrites on every call before
	 * building its URL.
	 */
	private static String PRICE_CATEGORY;

    public static void postPriceAPI(Context context, int customerId, String url, Map<String, Object> params, IRestResponse listener)
	{
		Gson gson = new Gson();
		String data = gson.toJson(params);
        Log.e("param", data);
        Log.e("url", url);
        new BaseManager(context).postPriceAPI(context, customerId, url, data, listener);
	}
	
	public static void postAllCarPricesCalculator(Context context, int customerId, Map<String, Object> params, IRestResponse listener)
	{
        if (!BuildUtils.INSTANCE.isCtTaxi()) {
            PRICE_CATEGORY = "Price/";
        } else {
            PRICE_CATEGORY = "PriceCategory/";
        }
        Gson gson = new Gson();
		String data = gson.toJson(params);
		Log.e("param", data);
		// The path is the build's car price base URL, then "PriceCategory/" when isCtTaxi is true
		// or "Price/" otherwise, then "AllCarPricesCalculator".
		new BaseManager(context).postPriceAPI(context, customerId, BuildUtils.INSTANCE.getCarPricesApiUrl() + PRICE_CATEGORY + ALL_CAR_PRICE_CALCULATOR, data, listener);
	}
}
