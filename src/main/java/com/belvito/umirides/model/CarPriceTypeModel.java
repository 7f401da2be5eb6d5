/*
 * Holds one fare option for a car type as Gson reads it: car ids, price, minimum and discounted
 * price, an icon and a price range. Fields are filled from the keys in their annotations and read
 * back through getters, and nothing here derives one price from another.
 */
package com.belvito.umirides.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CarPriceTypeModel implements Serializable {

    /**
     * The int fields read 0 when their key is absent, while the Double prices stay null, so a
     * missing Price must be checked before unboxing.
     */
    @SerializedName("CarId")
    int CarId;
    @SerializedName("PriceCarType")
    int PriceCarType;
    @SerializedName("Price")
    Double Price;
    @SerializedName("MinPrice")
    Double MinPrice;
    @SerializedName("AnimationTypeId")
    int AnimationTypeId;
    @SerializedName("FareEstimateId")
    int FareEstimateId;
    /**
     * DiscountedPrice is kept independently of Price and may be null; nothing here checks that it
     * is lower.
     */
    @SerializedName("DiscountedPrice")
    Double DiscountedPrice;
    @SerializedName("SelectedIcon")
    String selectedIcon;
    /**
     * PriceType and the two limits have no annotation, so Gson matches only keys spelled exactly
     * PriceType, PriceLowerLimit and PriceUpperLimit. Nothing checks that the lower limit is at or
     * below the upper one.
     */
    int PriceType;
    Double PriceLowerLimit;
    Double PriceUpperLimit;

    public int getPriceType() {
        return PriceType;
    }

    public void setPriceType(int priceType) {
        this.PriceType = priceType;
    }

    public Double getPriceLowerLimit() {
        return PriceLowerLimit;
    }

    public void setPriceLowerLimit(Double priceLowerLimit) {
        PriceLowerLimit = priceLowerLimit;
    }

    public Double getPriceUpperLimit() {
        return PriceUpperLimit;
    }

    public void setPriceUpperLimit(Double priceUpperLimit) {
        PriceUpperLimit = priceUpperLimit;
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(String selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public int getCarId() {
        return CarId;
    }

    public void setCarId(int carId) {
        this.CarId = carId;
    }

    public int getPriceCarType() {
        return PriceCarType;
    }

    public void setPriceCarType(int priceCarType) {
        this.PriceCarType = priceCarType;
    }

    public Double getPrice() {
        return Price;
    }

    public void setPrice(Double price) {
        this.Price = price;
    }

    public Double getMinPrice() {
        return MinPrice;
    }

    public void setMinPrice(Double minPrice) {
        this.MinPrice = minPrice;
    }

    public int getAnimationTypeId() {
        return AnimationTypeId;
    }

    public void setAnimationTypeId(int animationTypeId) {
        this.AnimationTypeId = animationTypeId;
    }

    public int getFareEstimateId() {
        return FareEstimateId;
    }

    public void setFareEstimateId(int fareEstimateId) {
        this.FareEstimateId = fareEstimateId;
    }

    public Double getDiscountedPrice() {
        return DiscountedPrice;
    }

    public void setDiscountedPrice(Double discountedPrice) {
        this.DiscountedPrice = discountedPrice;
    }

}
