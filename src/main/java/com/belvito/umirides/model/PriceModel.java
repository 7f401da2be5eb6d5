package com.belvito.umirides.model;

import com.belvito.umirides.model.response_model.Extra;
import com.belvito.umirides.util.Constant;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Gson model of the fares for a trip (answer of the car prices calculator) and of a promo code's
 * check (answer of ValidatePromo); the app keeps the merged result in preferences. Result is the
 * text "true" while a valid promo code is applied.
 */
public class PriceModel {

    @SerializedName("CarPriceModels")
    CarPriceTypeModel[] carPriceModels;
    @SerializedName("Distance")
    Double distance;
    @SerializedName("Duration")
    Double duration;
    @SerializedName("Result")
    String result;
    @SerializedName("Promo")
    String promo;
    /**
     * The promo's title, shown once the code is accepted.
     */
    @SerializedName("Title")
    String title;
    /**
     * The server's message when a promo code is refused.
     */
    @SerializedName("Response")
    String response;
    @SerializedName("IsFixedPrice")
    boolean fixedPrice;
    @SerializedName("OutStandingAmount")
    Double outStandingAmount;
    @SerializedName("Extras")
    ArrayList<Extra> extras;
    @SerializedName("Price")
    Double price;

    public PriceModel() {
    }

    public CarPriceTypeModel[] getCarPriceModels() {
        return carPriceModels;
    }

    public void setCarPriceModels(CarPriceTypeModel[] carPriceModels) {
        this.carPriceModels = carPriceModels;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Double getDuration() {
        return duration;
    }

    public void setDuration(Double duration) {
        this.duration = duration;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getPromo() {
        return promo;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }

    public String getTitle() {
        return title;
    }

    public String getResponse() {
        return response;
    }

    public boolean isFixedPrice() {
        return fixedPrice;
    }

    public void setFixedPrice(boolean fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    public Double getOutStandingAmount() {
        return outStandingAmount;
    }

    public void setOutStandingAmount(Double outStandingAmount) {
        this.outStandingAmount = outStandingAmount;
    }

    public ArrayList<Extra> getExtras() {
        return extras;
    }

    public void setExtras(ArrayList<Extra> extras) {
        this.extras = extras;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Builds the ValidatePromo request body: the promo code with the customer, the central and the
     * current fares, which the server answers with the discounted fares.
     */
    public Map<String, Object> getMap(int centralId, int customerId, String promoCode) {
        Map<String, Object> map = new HashMap<>();
        map.put(Constant.CUSTOMER_ID, customerId);
        map.put(Constant.CUSTOMER_TENANT_ID, centralId);
        map.put(Constant.PROMO, promoCode);
        map.put(Constant.PRICE_DISTANCE_PARAM, getDistance());
        map.put(Constant.PRICE_DURATION_PARAM, getDuration());
        map.put(Constant.CarTypePrices, getCarPriceModels());
        return map;
    }
}
