/*
 * Holds the application-wide static values: key strings for customer, booking, price and payment
 * parameters, log tags, font names and a per-process session id. Two mutable holders,
 * serviceAddressInfo and myCurrentActivity, are shared by all readers. Enums map domain choices to
 * explicit integer codes read through getValue, or getCode for ANIMATION. Only ANIM_DURATION,
 * EMPTY_MESSAGE_WHAT and MAX_DELAY are final. Every other field is a plain public static that any
 * code can reassign for all readers.
 */
package com.belvito.umirides.util;

import android.app.Activity;

import com.belvito.umirides.model.AddressInfo;

/**
 * This class is to contain all the static constants that will be used across the application
 */
public class Constant {

    /**
     * Relative path with no leading slash.
     */
    public static String IMAGE_UPLOAD_URL = "api/uploadimage";
    // GooglePlaces Browser API key
    public static String PLACES_BROWSER_KEY = BuildUtils.INSTANCE.getPlacesApiKey();
    /**
     * As static final ints with constant initialisers, these three are inlined into the code that
     * reads them. After changing one, the callers must be recompiled to see the new value.
     */
    public static final int ANIM_DURATION = 5000;
    public static final int EMPTY_MESSAGE_WHAT = 1;
    public static final int MAX_DELAY = 3000;
    // Customer parameter names
    public static String CUSTOMER_NAME_PARAM = "Name";
    /**
     * The string value, not the field name, is the key that is used. Several fields below share a
     * value, so changing one string does not change its twins.
     */
    public static String CUSTOMER_MOBILE_PARAM = "MobileNumber";
    public static String OLD_MOBILE_NUMBER = "OldMobileNumber";
    public static String NEW_MOBILE_NUMBER = "NewMobileNumber";
    public static String CUSTOMER_REFERAL_CODE = "ReferredByCode";
    public static String CUSTOMER_TENANT_ID = "TenantId";
    public static String ID = "Id";
    /**
     * Same key as BOOKING_CUSTOMERID_PARAM and PAYMENT_CUSTOMERID_PARAM.
     */
    public static String CUSTOMER_ID = "CustomerId";
    public static String CUSTOMER_EMAIL_PARAM = "EmailAddress";
    public static String CUSTOMER_ADDRESS_PARAM = "Address";
    public static String CUSTOMER_TIMESTAMP_PARAM = "Timestamp";
    public static String CUSTOMER_IPADDRESS_PARAM = "IPAddress";
    public static String CUSTOMER_PROXY_PARAM = "ProxyAddress";
    public static String CUSTOMER_STATUS_PARAM = "Status";
    public static String CUSTOMER_VERIFICATIONCODE_PARAM = "VerificationCode";
    public static String CUSTOMER_DEVICETOKEN_PARAM = "DeviceToken";
    public static String CUSTOMER_DEVICETYPE_PARAM = "DeviceType";
    public static String CUSTOMER_AUTHTOKEN_PARAM = "AuthToken";
    public static String PROMO = "Promo";
    public static String PROMOCODE = "PromoCodeUse";
    public static String PRICE_WITH_DISCOUNT = "DiscountedPrice";

    // Booking parameter names
    public static String BOOKING_LATITUDE_PARAM = "Latitude";
    public static String BOOKING_CUSTOMERID_PARAM = "CustomerId";
    public static String BOOKING_LONGITUDE_PARAM = "Longitude";
    public static String BOOKING_DEVICE_LATITUDE_PARAM = "DeviceLatitude";
    public static String BOOKING_DEVICE_LONGITUDE_PARAM = "DeviceLongitude";
    /**
     * Same key as PRICE_CAR_TYPE_ID.
     */
    public static String BOOKING_CAR_TYPE_PARAM = "CarTypeId";
    public static String BOOKING_STREET_PARAM = "Street";
    public static String BOOKING_STREETNO_PARAM = "StreetNo";
    public static String BOOKING_PAYMENT_METHOD_PARAM = "PaymentMethod";
    public static String BOOKING_CENTRALID_PARAM = "CentralId";
    public static String BOOKING_POSTALNO_PARAM = "PostalNo";
    /**
     * Same key as BOOKING_ITFSTATUS_PARAM.
     */
    public static String BOOKING_ITF_STATUS_PARAM = "ITFStatus";
    public static String BOOKING_SPECIAL_LOCATION_ID_PARAM = "SpecialLocationId";
    public static String BOOKING_LOCATION_PARAM = "Location";
    public static String BOOKING_FORMATTEDADDRESS_PARAM = "FormattedAddress";
    public static String BOOKING_DESTINATIONLATITUDE_PARAM = "DestinationLatitude";
    public static String BOOKING_DESTINATIONLONGITUDE_PARAM = "DestinationLongitude";
    public static String BOOKING_DESTINATIONLOCATION_PARAM = "DestinationLocation";
    public static String BOOKING_DESTINATIONPOSTALNO_PARAM = "DestinationPostalNo";
    public static String BOOKING_DESTINATIONSTREET_PARAM = "DestinationStreet";
    public static String BOOKING_DESTINATIONSTREETNO_PARAM = "DestinationStreetNo";
    public static String BOOKING_DESTINATION_SPECIAL_LOCATION_ID_PARAM = "DestinationSpecialLocationId";
    public static String BOOKING_DESTINATIONFORMATTEDADDRESS_PARAM = "DestinationFormattedAddress";
    public static String BOOKING_TAXITYPE_PARAM = "TaxiType";
    /**
     * Same key as CUSTOMER_DEVICETOKEN_PARAM.
     */
    public static String BOOKING_DEVICETOKEN_PARAM = "DeviceToken";
    public static String BOOKING_ISADVANCEBOOKING_PARAM = "IsAdvanceBooking";
    public static String BOOKING_COMMENTS_PARAM = "Comments";
    public static String BOOKING_PRICE_PARAM = "Price";
    public static String BOOKING_SOURCE_PARAM = "Source";
    public static String COUNTRY_CODE = "CountryCode";
    public static String BOOKING_ITFSTATUS_PARAM = "ITFStatus";
    public static String BOOKING_SCHEDULETIME_PARAM = "ScheduledTime";
    public static String DEVICE_TOKEN_TYPE = "DeviceTokenType";
    public static String TRIP_TYPE_ID = "TripTypeId";

    /**
     * Starts as null and is one value for the whole process. Nothing in this class resets it.
     */
    public static AddressInfo serviceAddressInfo = null;

    // Price parameter names
    public static String PRICE_DURATION_PARAM = "Duration";
    public static String PRICE_DISTANCE_PARAM = "Distance";
    public static String PRICE_PICKUP_PARAM = "Pickup";
    public static String PRICE_DELIVERY_PARAM = "Delivery";
    public static String PRICE_DATE_PARAM = "Date";
    public static String PRICE_TIME_PARAM = "Time";
    public static String PRICE_CARID_PARAM = "CarId";
    public static String PRICE_CAR_TYPE_ID = "CarTypeId";
    public static String PRICE_CARIDS_PARAM = "CarIds";
    public static String PRICE_CAR_TYPE_IDS = "CarPriceTypeIds";
    /**
     * Same key as BOOKING_SOURCE_PARAM, while BOOKING_SOURCE below is the distinct key
     * "BookingSource".
     */
    public static String PRICE_SOURCE_PARAM = "Source";
    public static String BOOKING_SOURCE = "BookingSource";
    public static String PRICE_ID_PARAM = "FareEstimateId";
    public static String CarTypePrices = "CarTypePrices";

    // Payment parameter names
    public static String PAYMENT_CUSTOMERID_PARAM = "CustomerId";
    public static String PAYMENT_ORDERID_PARAM = "OrderId";
    public static String PAYMENT_TRANSACTIONID_PARAM = "TransactionId";
    public static String PAYMENT_AMOUNT_PARAM = "Amount";
    public static String PAYMENT_EXTERNALSTATUS_PARAM = "ExternalStatus";
    public static String PAYMENT_RESPONSE_PARAM = "Response";
    /**
     * Null until some code assigns it. Any reader must handle the null case.
     */
    public static Activity myCurrentActivity;

    //Logging Tags
    public static String LOG_ERROR_TAG = "ERROR";
    public static String LOG_FAILURE_TAG = "FAILURE";
    public static String LOG_INFO_TAG = "INFO";
    public static String LOG_EXCEPTION_TAG = "EXCEPTION";
    public static String LOG_RESPONSE_TAG = "RESPONSE";

    public static String EXTERNAL_PLACE_ID = "ExternalPlaceId";

    /**
     * Set once to the epoch-millisecond time at class load, so every reader in one process sees
     * the same id until the process restarts.
     */
    public static Long SESSION_ID = System.currentTimeMillis();

    /**
     * Codes are explicit and start at 1, so getValue() is ordinal() + 1 here. To turn a stored
     * code back into a constant, compare it against getValue() across values().
     */
    public enum LanguageType {

        TenantLanguage(1),
        AppLangauge(2),
        PhoneLanguage(3),
        CultureLanguage(4);

        private int value;

        LanguageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Codes 1 to 3 follow declaration order.
     */
    public enum Permissions {

        PUSH(1),
        SMS(2),
        EMAIL(3);

        private int value;

        Permissions(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Codes start at 1, with CASH as 1 and CREDIT_CARD as 3.
     */
    public enum PaymentTypes {

        CASH(1),
        VIPPS(2),
        CREDIT_CARD(3);

        private int value;

        PaymentTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * The codes start at 0, so here getValue() matches ordinal(): Goods 0, Passenger 1, Services
     * 2.
     */
    public enum TripType {

        Goods(0),
        Passenger(1),
        Services(2);

        private int value;

        TripType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Declared in reverse code order. Love has ordinal 0 but value 4, and Angry has ordinal 3 but
     * value 1, so ordering by ordinal() runs opposite to ordering by value.
     */
    public enum Rating {

        Love(4),
        Happy(3),
        Neutral(2),
        Angry(1);

        private int value;

        Rating(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

    }

    /**
     * FixPrice is 1, EstimatedPrice 2 and MaxPrice 3, in declaration order.
     */
    public enum FarePriceType {

        FixPrice(1),
        EstimatedPrice(2),
        MaxPrice(3);

        private int value;

        FarePriceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Debit is 1 and Credit is 2.
     */
    public enum TransactionAmountType {

        Debit(1),
        Credit(2);

        private int value;

        TransactionAmountType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

    }

    /**
     * Only one constant, Stripe, with code 1.
     */
    public enum ExternalPolicyType {

        Stripe(1);

        private int value;

        ExternalPolicyType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

    }

    /**
     * DontShow is 1 and ShowForSpecifiedTime is 4, in declaration order.
     */
    public enum BookingCancellation {

        DontShow(1),
        BeforeReach(2),
        BeforePick(3),
        ShowForSpecifiedTime(4);

        private int value;

        BookingCancellation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

    }

    /**
     * Reads its code through getCode/setCode rather than getValue/setValue. NO_ANIMATION has code
     * 0.
     */
    public enum ANIMATION {

        NO_ANIMATION(0),
        ELECTRIC_CAR(1),
        SHE_CAB(2);

        private int value;

        ANIMATION(int value) {
            this.value = value;
        }

        public int getCode() {
            return value;
        }

        public void setCode(int value) {
            this.value = value;
        }
    }

    /**
     * INVALID has code 0 but is declared last, with ordinal 3, so ordinal() and getValue() differ
     * for every constant.
     */
    public enum gender {

        MALE(1),
        FEMALE(2),
        OTHER(3),
        INVALID(0);

        private int value;

        gender(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }


    public static String MINT_KEY = "YOUR_MINT_KEY";

    /**
     * Font names written as family plus weight, without a file extension.
     */
    public static String Roboto_Black = "Roboto-Black";
    public static String Roboto_Bold = "Roboto-Bold";
    public static String Roboto_Light = "Roboto-Light";
    public static String Roboto_Medium = "Roboto-Medium";
    public static String Roboto_Regular = "Roboto-Regular";
}
