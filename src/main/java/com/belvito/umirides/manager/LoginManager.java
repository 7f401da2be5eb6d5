/*
 * Prepares sign-on, phone verification, favorite and recent location, language, location, token
 * and notification requests. Caller data becomes a relative path plus either RequestParams for a
 * GET or a Gson JSON string for a POST. Each request goes to a new BaseManager, whose outcome
 * reaches the supplied IRestResponse. Some methods read the stored customer through PrefsUtil and
 * so need a customer object saved earlier; updateDeviceToken checks for it first, while
 * updateLocation does not.
 */
package com.belvito.umirides.manager;

import android.content.Context;
import android.util.Log;

import com.belvito.umirides.util.Constant;
import com.belvito.umirides.util.PrefsUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class LoginManager {

    public static final String CUSTOMER_SIGNON = "Customers";

	public static final String VERIFY_CUSTOMER = "VerifyCustomer";

	public static final String ADD_MOBILE_NUMBER = "AddMobileNumber";
	public static final String RESEND_VERIFICATION_CODE = "ResendVerificationCode";
	public static final String CHANGE_MOBILE_NUMBER = "ChangeMobileNumber";
	
	public static final String ADD_FAVORITE = "FavoriteLocation";
	public static final String FAVORITE_RECENT = "LocationHelper";
	public static final String UPDATE_LANGUAGE = "Customers/ChangeLanguage";
	public static final String UPDATE_LOCATION ="Customers/UpdateLocation";

    public static final String REFRESH_TOKEN = "Home/RefreshToken";
	
	//EXTERNAL FAVORITE LOCATION
	public static final String EXTERNAL_FAVORITE = "ExternalFavoriteLocations";
    public static final String LOCATION_PLACE = "/GetLocationDataWithPlaceId";
	
	public static final String NOTIFICATION_LOG="UpdateNotificationStatus?id=";
	
	/**
	 * The given url is a suffix under "Customers/", so "AddMobileNumber" posts to
	 * "Customers/AddMobileNumber".
	 */
	public static void customerPostService(Context context, String url, Map<String, String> params, IRestResponse listener)
	{
		url = CUSTOMER_SIGNON + "/" + url;
		Gson gson = new Gson();
		String data = gson.toJson(params);
		Log.e("param", data);
        new BaseManager(context).post(context, url, data, listener);
	}

    public static void updateLocation(Context context, double latitude, double longitude, IRestResponse listener)
    {
        // Reads the stored customer's id, so a customer object must already be saved. The body
        // holds the two doubles under "Latitude" and "Longitude".
        String url=UPDATE_LOCATION+"?id="+PrefsUtil.getCustomerObject(context).getId();
        Map<String,Object> locationMap=new HashMap<>();
        locationMap.put("Latitude",latitude);
        locationMap.put("Longitude",longitude);
        Gson gson = new Gson();
        String data = gson.toJson(locationMap);
        new BaseManager(context).post(context,url,data,listener);
    }
	
	public static void resendVerificationCode(Context context, String url, int customerId, Map<String, String> params, IRestResponse listener)
	{
		// Here url is the base segment: "Customers" with id 9 becomes
		// "Customers/ResendVerificationCode?id=9".
		url = url + "/" + RESEND_VERIFICATION_CODE + "?id=" + customerId;
		Gson gson = new Gson();
		String data = gson.toJson(params);
		Log.e("param", data);
        new BaseManager(context).post(context, url, data, listener);
	}
	
	public static void verifyPhoneNumber(Context context, String url, Map<String, String> params, int customerId, IRestResponse listener)
	{
		// Unlike resendVerificationCode, url is nested under "Customers/" and the query key is
		// "Id", so "VerifyCustomer" with id 9 gives "Customers/VerifyCustomer?Id=9".
		url = CUSTOMER_SIGNON + "/" + url + "?Id=" + customerId;
		Gson gson = new Gson();
		String data = gson.toJson(params);
		Log.e("param", data);
        new BaseManager(context).post(context, url, data, listener);
	}
	
	public static void customerFavoriteRecentGetService(Context context, int customerId, String address, IRestResponse listener)
	{
		RequestParams params = new RequestParams();
		// The one-argument URLEncoder.encode encodes the address with the platform default
		// charset. customerId 3 and "Main St" give
		// "LocationHelper?customerId=3&excludeAddress=Main+St&countRecent=10", and the recent
		// count is always 10.
		String url = FAVORITE_RECENT + "?customerId=" + customerId + "&excludeAddress=" + URLEncoder.encode(address) + "&countRecent="+10;
		Log.e(Constant.LOG_ERROR_TAG, url);
        new BaseManager(context).get(url, params, listener);
	}

    public static void getLocationWithPlaceId(Context context, String value, IRestResponse listener) {
        RequestParams params = new RequestParams();
        // The place id is appended without encoding, so "abc" yields
        // "LocationHelper/GetLocationDataWithPlaceId?placeId=abc".
        String url = FAVORITE_RECENT + LOCATION_PLACE + "?placeId="+value;
        Log.e(Constant.LOG_ERROR_TAG, url);
        new BaseManager(context).get(url, params, listener);
    }
	
	public static void customerFavoriteService(Context context, int customerId, IRestResponse listener)
	{
		RequestParams params = new RequestParams();
		String url = ADD_FAVORITE + "?customerId=" + customerId;
		Log.e(Constant.LOG_ERROR_TAG, url);
        new BaseManager(context).get(url, params, listener);
	}
	
	public static void changeLanguage(Context context, String value, Map<String, String> params, IRestResponse listener)
	{
		Gson gson = new Gson();
		String data = gson.toJson(params);
		Log.e("param", data);
        // value is used as the complete request path.
        new BaseManager(context).post(context, value, data, listener);
	}

    public static void getRefreshToken(Context context, IRestResponse listener)
    {
        new BaseManager(context).get(REFRESH_TOKEN, null, listener);
    }

	public static void logNotificationClick(Context context,String customerId, IRestResponse listener)
	{
		// customerId "42" gives "UpdateNotificationStatus?id=42", and the POST sends no body.
		String url = NOTIFICATION_LOG+customerId;
        new BaseManager(context).post(context,url, null, listener);
	}

	public static void updateDeviceToken(Context context, String deviceToken, final IRestResponse listener)
    {
        // Without a stored customer the method returns at once and the listener is never called.
        if(PrefsUtil.getCustomerObject(context)==null)
        {
            return;
        }
        int customerId = PrefsUtil.getCustomerObject(context).getId();
        // Ids of zero or below are also skipped without a callback, so only a positive stored id
        // registers the token.
        if (customerId > 0) {

            Map<String, Object> deviceParams = new HashMap<String, Object>();
            deviceParams.put("CustomerId", customerId);
            // DeviceType is sent as the fixed value 1 alongside the id and token.
            deviceParams.put("DeviceType", 1);
            deviceParams.put("DeviceToken", deviceToken);

            String url = "Customers/AddDeviceToken";
            new BaseManager(context).post(context,url, new Gson().toJson(deviceParams), listener);
        }
    }
}
