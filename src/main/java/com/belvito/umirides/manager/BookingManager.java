/*
 * Static helpers that build booking endpoint URLs and bodies, then send them through a new
 * BaseManager created for each call. Map arguments are serialized to JSON with Gson and sent by
 * POST. Lookups append ids or query strings to the given url and use GET with no extra params.
 * Results reach the caller only through the IRestResponse passed in.
 */
package com.belvito.umirides.manager;

import android.content.Context;
import android.util.Log;

import com.belvito.umirides.util.CommonUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.Map;

public class BookingManager {

    public static final String ADD_BOOKING = "Orders";
    /**
     * Ends with ?orderId= so the caller appends the id directly.
     */
    public static final String CONFIRM_ORDER = "Orders/ConfirmOrder?orderId=";
    public static final String STATUS_LONG_POOLING = "longpooling/Status?";
    public static final String ADD_PAYMENT = "Payment";
    public static final String GET_PAYMENT_STATUS = "/GetPaymentStatus";
    /**
     * getVehicleOrderDetail appends the id with no separator, so a url ending in id= like this one
     * gives, for id 7, Orders/BookingVehicleDetails?id=7.
     */
    public static final String VEHICLE_DETAIL = "Orders/BookingVehicleDetails?id=";

    public static void addBookingPostService(Context context, String url, Map<String, Object> params, IRestResponse restResponse) {
        Gson gson = new Gson();
        // Gson turns the map into a JSON object string, which post sends as a UTF-8 body.
        String message = gson.toJson(params);
        Log.e("booking params", message);
        BaseManager baseManager = new BaseManager(context);
        baseManager.post(context, url, message, restResponse);
    }

    public static void addPaymentService(Context context, String url, Map<String, Object> params, IRestResponse restResponse) {
        Gson gson = new Gson();
        String message = gson.toJson(params);
        Log.e("payment params", message);
        BaseManager baseManager = new BaseManager(context);
        baseManager.post(context, url, message, restResponse);
    }

    public static void ConfirmOrder(Context context, String url, IRestResponse restResponse) {
        BaseManager baseManager = new BaseManager(context);
        // A null body makes post take its branch that sends no entity.
        baseManager.post(context, url, null, restResponse);
    }

    public static void getPaymentStatus(Context context, String url, int orderId, IRestResponse restResponse) {
        RequestParams params = new RequestParams();
        // Example: url Payment and orderId 12 give Payment/GetPaymentStatus?orderId=12.
        url = url + GET_PAYMENT_STATUS;
        url = url + "?orderId=" + orderId;
        BaseManager baseManager = new BaseManager(context);
        baseManager.get(url, null, restResponse);
    }

    public static void getOrderStatus(Context context, String url, int orderId, IRestResponse restResponse) {
        // Example: Orders and 12 give Orders/12.
        url += "/" + orderId;
        BaseManager baseManager = new BaseManager(context);
        baseManager.get(url, null, restResponse);
    }

    public static void getVehicleOrderDetail(Context context, String url, int vehicleOrderId, IRestResponse restResponse) {
        url = url + vehicleOrderId;
        BaseManager baseManager = new BaseManager(context);
        baseManager.get(url, null, restResponse);
    }

    public static void getAllBookings(Context context, String url, int pageNumber, int customerId, IRestResponse restResponse) {
        RequestParams params = new RequestParams();
        // Example: pageNumber 2 and customerId 57 append
        // /?customerId=57&filter=true&OrderFilter=All&pageNumber=2 to url.
        url = url + "/?customerId=" + customerId + "&filter=true&OrderFilter=All&pageNumber=" + pageNumber;
        BaseManager baseManager = new BaseManager(context);
        baseManager.get(url, params, restResponse);
    }

    public static void cancelOrder(Context context, String url, int orderId, Map<String, Object> params, IRestResponse restResponse) {
        Gson gson = new Gson();
        String paramsString = gson.toJson(params);
        Log.e("CANCEL_PARAMS", paramsString);
        url += "/" + orderId;
        // The id goes into the path, then the update and itfStatus query values are added; the map
        // is sent as the JSON body.
        url += "?update=true&itfStatus="+ CommonUtil.Status.Order_Cancellation.toString();
        BaseManager baseManager = new BaseManager(context);
        baseManager.post(context, url, paramsString, restResponse);
    }
}
