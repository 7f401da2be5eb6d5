/*
 * Holds the inputs of a ride price request (route duration and distance, pickup and delivery
 * points, date, time, source and two lists of car ids) and turns them into a key-value map for
 * sending. Callers fill the fields through the setters and then call getMap. getMap reads the
 * saved destination address from preferences to decide whether the delivery point goes in, and it
 * puts neither duration nor distance into the map.
 */
package com.belvito.umirides.model;

import android.content.Context;

import com.belvito.umirides.util.Constant;
import com.belvito.umirides.util.PrefsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PriceParamModel {

    double duration;

    double distance;

    MyLatLong pickup;

    MyLatLong delivery;

    String date;

    String time;

    String Source;

    List<Integer> CarIds;

    List<Integer> CarPriceTypeIds;

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public MyLatLong getPickup() {
        return pickup;
    }

    public void setPickup(MyLatLong pickup) {
        this.pickup = pickup;
    }

    public MyLatLong getDelivery() {
        return delivery;
    }

    public void setDelivery(MyLatLong delivery) {
        this.delivery = delivery;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public List<Integer> getCarIds() {
        return CarIds;
    }

    public void setCarIds(List<Integer> carIds) {
        CarIds = carIds;
    }

    public List<Integer> getCarPriceTypeIds() {
        return CarPriceTypeIds;
    }

    public void setCarPriceTypeIds(List<Integer> carPriceTypeIds) {
        CarPriceTypeIds = carPriceTypeIds;
    }

    /**
     * Keys come from Constant and values are stored exactly as the getters return them, so an
     * unset field becomes a null entry, which HashMap accepts.
     */
    public Map<String, Object> getMap(Context context, Integer customerId) {
        Map<String, Object> map = new HashMap<>();
        map.put(Constant.CUSTOMER_ID, customerId);
        map.put(Constant.PRICE_PICKUP_PARAM, getPickup());
        // When the saved destination's formatted address equals the marker "skip", the delivery
        // key is left out of the map entirely rather than sent as null. If that address were null,
        // equals would throw a NullPointerException here.
        if (!PrefsUtil.getToAddressInfo(context).getFormattedAddress().equals("skip")) {
            map.put(Constant.PRICE_DELIVERY_PARAM, getDelivery());
        }
        map.put(Constant.PRICE_DATE_PARAM, getDate());
        map.put(Constant.PRICE_TIME_PARAM, getTime());

        // The same source value is sent under two keys, PRICE_SOURCE_PARAM and BOOKING_SOURCE.
        map.put(Constant.PRICE_SOURCE_PARAM, getSource());

        map.put(Constant.BOOKING_SOURCE, getSource());
        map.put(Constant.PRICE_CARIDS_PARAM, getCarIds());
        map.put(Constant.PRICE_CAR_TYPE_IDS, getCarPriceTypeIds());
        return map;
    }
}
