/*
 * Builds relative endpoint paths and request bodies for customer account, promo,
 * favorite-location, gender and consent calls. Each request goes to a new BaseManager, either as a
 * GET with RequestParams or as a POST whose body is a Gson-serialized JSON string. Every method is
 * static and keeps no state beyond the constant path segments. Results reach the caller only
 * through the supplied IRestResponse, never as a return value.
 */
package com.belvito.umirides.manager;

import android.content.Context;
import android.util.Log;

import com.belvito.umirides.util.Constant;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.Map;

public class CustomerManager {


	public static final String VALIDATE_PROMO="ValidatePromo";
	public static final String GET_PROMO = "PromoList";
	public static final String ADD_CUSTOMER_DETAIL = "AddCustomerDetail";
    public static final String CUSTOMER_SIGNON = "Customers";
    public static final String LOGOUT = "Logout";
    public static final String ADD_FAVORITE = "FavoriteLocation";
    public static final String IS_FAVORITE = "IsFavorite";
    public static final String DELETE_FAVORITE = "Delete";
    public static final String STATS = "Stats";
    public static final String UPDATE_GENDER="Customers/UpdateGender";
    public static final String verifyGender="/VerifyGender";
    public static final String AddPrivacyPolicyConsent="Customers/AddPrivacyPolicyConsent";
    
	/**
	 * Fetches one customer record by GET on "Customers/{id}", so id 12 gives "Customers/12". The
	 * RequestParams stay empty, so nothing is sent beyond the path.
	 */
	public static void customerGetService(Context context, int id, IRestResponse listener)
	{
		RequestParams params = new RequestParams();
		String url = CUSTOMER_SIGNON + "/" + id;
		Log.e(Constant.LOG_ERROR_TAG, url);
		new BaseManager(context).get(url, params, listener);
	}

    /**
     * Query values are built into the path rather than into RequestParams: id 5 and tenantId 2
     * give "PromoList?CustomerId=5&TenantId=2".
     */
    public static void customerPromoGetService(Context context, int id, int tenantId,IRestResponse listener)
    {
        RequestParams params = new RequestParams();
        String url = GET_PROMO + "?CustomerId=" + id + "&"+"TenantId="+tenantId;
        Log.e(Constant.LOG_ERROR_TAG, url);
        new BaseManager(context).get(url, params, listener);
    }

	/**
	 * General GET in which id is the leading path segment, and customerId is appended only when it
	 * is not -1. With -1 the path stays empty and id is ignored. Each entry of a non-null params
	 * map becomes a query parameter; a null map sends no extra parameters.
	 */
	public static void customerGetService(Context context,String id, int customerId, Map<String, String> params,IRestResponse listener)
	{
		RequestParams requestParams = new RequestParams();
		String url = "";
		if(customerId != -1)
		{
			url = id + "/" + customerId;
		}
		if(params != null)
		{
			for(Map.Entry<String, String> pairs: params.entrySet())
			{
				requestParams.add(pairs.getKey(), pairs.getValue());
			}
		}
		new BaseManager(context).get(url, requestParams, listener);
	}
	

	public static void validatePromoService(Context context, String url, Map<String, Object> params,IRestResponse listener) 
	{
		Gson gson = new Gson();
		String data = gson.toJson(params);
		Log.e("param", data);
        new BaseManager(context).post(context, url, data, listener);
	}
	
	/**
	 * The token goes into the path, so "abc" posts to "Customers/abc" with params serialized as
	 * the JSON body.
	 */
	public static void addCustomerDetailService(Context context, String token,Map<String, Object> params, IRestResponse listener)
	{
		Gson gson = new Gson();
		String url = CUSTOMER_SIGNON + "/" + token;
		String data = gson.toJson(params);
		Log.e("param", data);
        new BaseManager(context).post(context, url, data, listener);
	}

    public static void updateCustomerDetailService(Context context, Integer id, Map<String, Object> params, IRestResponse listener)
    {
        Gson gson = new Gson();
        // String concatenation turns a null Integer id into the text "null" in the path; id 7
        // gives "Customers/7?update=true".
        String url = CUSTOMER_SIGNON + "/" + id+"?update=true";
        String data = gson.toJson(params);
        Log.e("param", data);
        new BaseManager(context).post(context, url, data, listener);
    }
    
    public static void logoutCustomer(Context context, String id, IRestResponse listener) 
    {
    	String url = CUSTOMER_SIGNON + "/" + id;
		new BaseManager(context).get(url, null, listener);
	}
	
	/**
	 * The customer id is written into the caller's map before serializing. params must therefore
	 * be a mutable, non-null map, and the caller sees the added entry afterwards.
	 */
	public static void addCustomerfavorite(Context context, Map<String, Object> params, int customerId, IRestResponse listener) 
	{
		Gson gson = new Gson();
		params.put(Constant.BOOKING_CUSTOMERID_PARAM, customerId);
		String data = gson.toJson(params);
		Log.e("Favorite Address Params", data);
        new BaseManager(context).post(context, ADD_FAVORITE, data, listener);
	}

    public static void removeCustomerFavorite(Context context, Integer id, IRestResponse listener)
    {
        // Id 3 gives "FavoriteLocation/Delete?Id=3", sent as a GET with no parameters.
        String url = ADD_FAVORITE + "/" + DELETE_FAVORITE+"?Id="+id;
        Log.e(Constant.LOG_ERROR_TAG, url);
        new BaseManager(context).get(url,null,listener);
    }

    public static void verifyGender(Context context, int customerId, IRestResponse listener) {
        // Id 4 gives "Customers/VerifyGender?id=4"; the POST carries no body, so the id travels
        // only in the query.
        String url=CUSTOMER_SIGNON+verifyGender+"?id="+customerId;
        new BaseManager(context).post(context,url,null,listener);
    }

    /**
     * genderId is used as the whole request path, and params become the JSON body.
     */
    public static void updateGender(Context context, String genderId, Map<String, Object> params, IRestResponse listener) {

        Gson gson = new Gson();
        String data = gson.toJson(params);
        Log.e("param", data);
        new BaseManager(context).post(context, genderId, data, listener);
    }

    public static void addPrivacyPolicyConsent(Context context,Map<String, Object> params, IRestResponse listener) {

        String url=AddPrivacyPolicyConsent;
        Gson gson = new Gson();
        String data = gson.toJson(params);
        Log.e("AddPrivacyPolicyConsent", data);
        new BaseManager(context).post(context, url, data, listener);
    }
}
