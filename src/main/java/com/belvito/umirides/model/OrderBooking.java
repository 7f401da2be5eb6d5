/*
 * Turns a booking's fields into the key-value map sent for a ride or a service booking. getMap
 * combines the fields with values read back from saved preferences (last known location, saved
 * fare estimate, promo result, device token), and it also stores an animation type id in
 * preferences as a side effect. getServiceMap builds a smaller service booking with fixed payment
 * and status values and no destination, promo or price logic. Both methods add the pickup
 * coordinates first, then the device coordinates, then the pickup address. Because pickupInfo is
 * read without a null check, setPickupInfo must be called before either map method.
 */
package com.belvito.umirides.model;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.belvito.umirides.ui.home.HomeActivity;
import com.belvito.umirides.ui.services.ServicesHomeActivity;
import com.belvito.umirides.util.CommonUtil.Status;
import com.belvito.umirides.util.PrefsUtil;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import static com.belvito.umirides.util.CommonUtil.truncate;
import static com.belvito.umirides.util.Constant.*;

/**
 * Only serviceTypeId and tripTypeId carry SerializedName, so under Gson every other field keeps
 * its declared name as the JSON key, including the leading capital letter.
 */
public class OrderBooking
{
    AddressInfo pickupInfo;
    AddressInfo destinationInfo;
    String PaymentMethod;
    String ScheduledTime;
    String Price;
    String Comments;
    String TaxiType;
    /**
     * This is a primitive, so it defaults to 0, and both map methods send 0 when setCentralId was
     * never called.
     */
    int centralId;
    String ITFStatus;
    /**
     * This is a boxed Boolean, so it stays null until it is set, and getMap then sends null under
     * the advance-booking key.
     */
    Boolean IsAdvanceBooking;
    String DeviceToken;
    String PriceWithOutDiscount, PromoCode;
    int CustomerId;
    Long FareEstimateId;
    long CarTypeId;
    @SerializedName("ServiceTypeId")
    Integer serviceTypeId;
    /**
     * Only getServiceMap sends tripTypeId, and it may be null there.
     */
    @SerializedName("TripTypeId")
    Integer tripTypeId;

    public Integer getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(Integer serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public Integer getTripTypeId() {
        return tripTypeId;
    }

    public void setTripTypeId(Integer tripTypeId) {
        this.tripTypeId = tripTypeId;
    }

    public String getITFStatus() {
        return ITFStatus;
    }

    public void setITFStatus(String ITFStatus) {
        this.ITFStatus = ITFStatus;
    }

    public String getPaymentMethod() {
        return PaymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        PaymentMethod = paymentMethod;
    }

    public long getCarTypeId() {
        return CarTypeId;
    }

    public void setCarTypeId(long carTypeId) {
        CarTypeId = carTypeId;
    }

    public int getCentralId() {
        return centralId;
    }

    public void setCentralId(int centralId) {
        this.centralId = centralId;
    }

    public Boolean getAdvanceBooking() {
        return IsAdvanceBooking;
    }

    public void setAdvanceBooking(Boolean advanceBooking) {
        IsAdvanceBooking = advanceBooking;
    }

    public String getDeviceToken() {
        return DeviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        DeviceToken = deviceToken;
    }

    public String getComments() {
        return Comments;
    }

    public void setComments(String comments) {
        Comments = comments;
    }

    public int getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(int customerId) {
        CustomerId = customerId;
    }

    public AddressInfo getPickupInfo() {
        return pickupInfo;
    }

    public void setPickupInfo(AddressInfo pickupInfo) {
        this.pickupInfo = pickupInfo;
    }

    public AddressInfo getDestinationInfo() {
        return destinationInfo;
    }

    public void setDestinationInfo(AddressInfo destinationInfo) {
        this.destinationInfo = destinationInfo;
    }

    public String getScheduledTime() {
        return ScheduledTime;
    }

    public void setScheduledTime(String scheduledTime) {
        ScheduledTime = scheduledTime;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getTaxiType() {
        return TaxiType;
    }

    public void setTaxiType(String taxiType) {
        TaxiType = taxiType;
    }

    public String getPriceWithOutDiscount() {
        return PriceWithOutDiscount;
    }

    public void setPriceWithOutDiscount(String priceWithOutDiscount) {
        PriceWithOutDiscount = priceWithOutDiscount;
    }

    public String getPromoCode() {
        return PromoCode;
    }

    public void setPromoCode(String promoCode) {
        PromoCode = promoCode;
    }

    public Long getFareEstimateId() {
        return FareEstimateId;
    }

    public void setFareEstimateId(Long fareEstimateId) {
        FareEstimateId = fareEstimateId;
    }

    /**
     * Builds the request map for a ride booking from this object plus saved preferences. The
     * context must be a HomeActivity or the cast below throws ClassCastException, and pickupInfo
     * must be set or the first put throws NullPointerException.
     */
    public Map<String, Object> getMap(Context mContext)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(BOOKING_LATITUDE_PARAM, pickupInfo.getLatitude());
        map.put(BOOKING_LONGITUDE_PARAM, pickupInfo.getLongitude());

        Location deviceLocation = ((HomeActivity)mContext).getCurrentLocation();
        // Device coordinates fall back in three steps: the live location, then the saved LatLng,
        // then 0.0 and 0.0. As a result both keys are always present. For example, with no fix and
        // nothing saved, the map holds 0.0 for each key.
        if(deviceLocation != null)
        {
            map.put(BOOKING_DEVICE_LATITUDE_PARAM, deviceLocation.getLatitude());
            map.put(BOOKING_DEVICE_LONGITUDE_PARAM, deviceLocation.getLongitude());
        } else {
            if(PrefsUtil.getCurrentLatLng(mContext) != null) {
                map.put(BOOKING_DEVICE_LATITUDE_PARAM, PrefsUtil.getCurrentLatLng(mContext).Latitude);
                map.put(BOOKING_DEVICE_LONGITUDE_PARAM, PrefsUtil.getCurrentLatLng(mContext).Longitude);
            } else {
                map.put(BOOKING_DEVICE_LATITUDE_PARAM, 0.00);
                map.put(BOOKING_DEVICE_LONGITUDE_PARAM, 0.00);
            }
        }


        // Only the formatted address is cut to 100 characters; the street, number, location and
        // postal values are sent at full length.
        map.put(BOOKING_STREET_PARAM, pickupInfo.getStreet());
        map.put(BOOKING_STREETNO_PARAM, pickupInfo.getStreetNo());
        map.put(BOOKING_LOCATION_PARAM, pickupInfo.getLocation());
        // here we add restrictions on formatted address
        map.put(BOOKING_FORMATTEDADDRESS_PARAM, truncate(pickupInfo.getFormattedAddress(), 100));
        map.put(BOOKING_POSTALNO_PARAM, pickupInfo.getPostalNo());
        map.put(BOOKING_PAYMENT_METHOD_PARAM, getPaymentMethod());
        // The same getITFStatus value is put again near the end under BOOKING_ITFSTATUS_PARAM, so
        // both keys carry it.
        map.put(BOOKING_ITF_STATUS_PARAM, getITFStatus());
        map.put(BOOKING_CENTRALID_PARAM, centralId);
        map.put(PRICE_CAR_TYPE_ID, getCarTypeId());

        // Both models come from saved preferences and either one may be null, which is why each
        // branch below checks them before use.
        CarPriceTypeModel priceTypeModel = PrefsUtil.getPriceObject(mContext);
        PriceModel promoModel = PrefsUtil.getAllPriceObject(mContext);

        // A destination counts only when it exists, has a formatted address, and that address is
        // not the literal "skip". Otherwise the booking is treated as pickup-only and the else
        // branch sends an empty price. The destination block further down uses the same test.
        if(destinationInfo != null && destinationInfo.getFormattedAddress() != null && !(destinationInfo.getFormattedAddress().equals("skip")))
        {
            // The saved fare estimate id is sent only when it is positive; 0 or a negative value
            // leaves the key out.
            if(priceTypeModel != null && priceTypeModel.getFareEstimateId() > 0)
            {
                map.put(PRICE_ID_PARAM, priceTypeModel.getFareEstimateId());
            }

            // A fixed price or a price type of 0 means the saved price is sent. Before that, the
            // animation type id is written to preferences. A promo is attached only when the
            // result is "true" in any letter case and a discounted price exists. For example, a
            // result of "TRUE" with a discounted price of 8.50 puts the promo code, 8.50 under
            // PRICE_WITH_DISCOUNT, and the undiscounted price.
            if(priceTypeModel != null && promoModel != null && (priceTypeModel.getPriceType() == FarePriceType.FixPrice.getValue() || priceTypeModel.getPriceType() == 0))
            {
                PrefsUtil.saveAnimationTypeId(mContext, priceTypeModel.getAnimationTypeId());
                if (promoModel.getResult() != null && promoModel.getResult().equalsIgnoreCase("true") && priceTypeModel.getDiscountedPrice() != null) {
                    map.put(PROMOCODE, promoModel.getPromo());
                    map.put(PRICE_WITH_DISCOUNT, priceTypeModel.getDiscountedPrice());
                    map.put(BOOKING_PRICE_PARAM, priceTypeModel.getPrice());
                } else {
                    map.put(BOOKING_PRICE_PARAM, priceTypeModel.getPrice());
                }
            } else {
                // For other price types, the promo code is sent only if it was accepted and is
                // non-empty. The price is then sent as an empty string rather than being left out.
                if(promoModel != null && promoModel.getResult() != null && promoModel.getResult().equalsIgnoreCase("true")) {
                    if (promoModel != null && promoModel.getPromo() != null && !promoModel.getPromo().equals(""))
                        map.put(PROMOCODE, promoModel.getPromo());
                }
                map.put(BOOKING_PRICE_PARAM, "");
            }
        } else {
            // With no usable destination, the same promo rule applies and the price is again sent
            // as an empty string.
            if(promoModel != null && promoModel.getResult() != null && promoModel.getResult().equalsIgnoreCase("true")) {
                if (promoModel != null && promoModel.getPromo() != null && !promoModel.getPromo().equals(""))
                    map.put(PROMOCODE, promoModel.getPromo());
            }
            map.put(BOOKING_PRICE_PARAM, "");
        }
        // A special location id that is null and one that is 0 are treated alike: both produce the
        // key with an explicit null value.
        if(pickupInfo.getSpecialLocationId() != null && pickupInfo.getSpecialLocationId() != 0)
            map.put(BOOKING_SPECIAL_LOCATION_ID_PARAM, pickupInfo.getSpecialLocationId());
        else
            map.put(BOOKING_SPECIAL_LOCATION_ID_PARAM, null);

        // Destination keys appear only in this branch, so a pickup-only booking has none of them
        // at all, not even keys with null values.
        if(getDestinationInfo() != null && destinationInfo.getFormattedAddress() != null && !destinationInfo.getFormattedAddress().equals("skip"))
        {
            map.put(BOOKING_DESTINATIONLOCATION_PARAM, destinationInfo.getLocation());
            map.put(BOOKING_DESTINATIONLATITUDE_PARAM, destinationInfo.getLatitude());
            map.put(BOOKING_DESTINATIONLONGITUDE_PARAM, destinationInfo.getLongitude());

            map.put(BOOKING_DESTINATIONLOCATION_PARAM, destinationInfo.getLocation());
            map.put(BOOKING_DESTINATIONSTREET_PARAM, destinationInfo.getStreet());
            map.put(BOOKING_DESTINATIONSTREETNO_PARAM, destinationInfo.getStreetNo());
            map.put(BOOKING_DESTINATIONPOSTALNO_PARAM, destinationInfo.getPostalNo());
            map.put(BOOKING_DESTINATIONFORMATTEDADDRESS_PARAM, truncate(destinationInfo.getFormattedAddress(), 100));
            // The destination special location id follows the same rule as the pickup one: null or
            // 0 becomes an explicit null entry.
            if(destinationInfo.getSpecialLocationId() != null && destinationInfo.getSpecialLocationId() != 0)
                map.put(BOOKING_DESTINATION_SPECIAL_LOCATION_ID_PARAM, destinationInfo.getSpecialLocationId());
            else
                map.put(BOOKING_DESTINATION_SPECIAL_LOCATION_ID_PARAM, null);
        }

        // The device token is read from preferences here, not from the DeviceToken field.
        map.put(BOOKING_DEVICETOKEN_PARAM, PrefsUtil.getDeviceToken(mContext));
        map.put(BOOKING_ISADVANCEBOOKING_PARAM, getAdvanceBooking());
        map.put(BOOKING_TAXITYPE_PARAM, getTaxiType());
        // The source is always the fixed string "Android", whatever the context.
        map.put(BOOKING_SOURCE_PARAM, "Android");
        map.put(BOOKING_ITFSTATUS_PARAM, getITFStatus());
        map.put(BOOKING_SCHEDULETIME_PARAM, getScheduledTime());
        map.put(BOOKING_CUSTOMERID_PARAM, getCustomerId());
        map.put(BOOKING_COMMENTS_PARAM, getComments());

        map.put(DEVICE_TOKEN_TYPE, 2);
        return map;
    }

    /**
     * Builds the request map for a service booking. The location lookup goes through the
     * ServicesHomeActivity companion, so any Activity is accepted here. pickupInfo must be set.
     */
    public Map<String, Object> getServiceMap(Activity mContext)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(BOOKING_LATITUDE_PARAM, pickupInfo.getLatitude());
        map.put(BOOKING_LONGITUDE_PARAM, pickupInfo.getLongitude());

        // The location comes from the ServicesHomeActivity companion instead of a cast, followed
        // by the same saved-LatLng and 0.0 fallback chain that getMap uses.
        Location deviceLocation = ServicesHomeActivity.Companion.getCurrentLocation(mContext);
        if(deviceLocation != null)
        {
            map.put(BOOKING_DEVICE_LATITUDE_PARAM, deviceLocation.getLatitude());
            map.put(BOOKING_DEVICE_LONGITUDE_PARAM, deviceLocation.getLongitude());
        } else {
            if(PrefsUtil.getCurrentLatLng(mContext) != null) {
                map.put(BOOKING_DEVICE_LATITUDE_PARAM, PrefsUtil.getCurrentLatLng(mContext).Latitude);
                map.put(BOOKING_DEVICE_LONGITUDE_PARAM, PrefsUtil.getCurrentLatLng(mContext).Longitude);
            } else {
                map.put(BOOKING_DEVICE_LATITUDE_PARAM, 0.00);
                map.put(BOOKING_DEVICE_LONGITUDE_PARAM, 0.00);
            }
        }

        map.put(BOOKING_STREET_PARAM, pickupInfo.getStreet());
        map.put(BOOKING_STREETNO_PARAM, pickupInfo.getStreetNo());
        map.put(BOOKING_LOCATION_PARAM, pickupInfo.getLocation());
        // here we add restrictions on formatted address
        map.put(BOOKING_FORMATTEDADDRESS_PARAM, truncate(pickupInfo.getFormattedAddress(), 100));
        map.put(BOOKING_POSTALNO_PARAM, pickupInfo.getPostalNo());
        // Payment is always "Cash" and the status is always the text of Status.Pending, whatever
        // the paymentMethod and ITFStatus fields hold.
        map.put(BOOKING_PAYMENT_METHOD_PARAM, "Cash");
        map.put(BOOKING_ITF_STATUS_PARAM, Status.Pending.toString());
        map.put(BOOKING_CENTRALID_PARAM, centralId);
        map.put(PRICE_CAR_TYPE_ID, getCarTypeId());

        // Here the price key is present with a null value, whereas getMap sends an empty string
        // for a booking without a price.
        map.put(BOOKING_PRICE_PARAM, null);

        map.put(BOOKING_DEVICETOKEN_PARAM, PrefsUtil.getDeviceToken(mContext));
        map.put(BOOKING_SOURCE_PARAM, "Android");
        // Unlike getMap, this map has no advance-booking, taxi-type, destination, special-location
        // or device-token-type keys.
        map.put(BOOKING_SCHEDULETIME_PARAM, getScheduledTime());
        map.put(BOOKING_CUSTOMERID_PARAM, getCustomerId());
        map.put(BOOKING_COMMENTS_PARAM, getComments());

        map.put(TRIP_TYPE_ID, tripTypeId);

        return map;
    }
}
