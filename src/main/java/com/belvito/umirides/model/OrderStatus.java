/*
 * Holds one order record as the server reports it and as the app caches it. Gson fills each field
 * from the JSON key named in its @SerializedName, and Room stores the same object as a row of the
 * OrderStatus table keyed by orderId. The two mappings use different names, since Room takes each
 * column name from the Java field name while Gson reads the annotated key, so the JSON key Id
 * lands in the column orderId. Most values, including coordinates, amounts and times, stay as
 * strings, and each field is reached through a getter and setter that only read or assign it.
 */
package com.belvito.umirides.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import io.reactivex.annotations.NonNull;

@Entity(tableName = "OrderStatus")
public class OrderStatus {


    @PrimaryKey()
    @NonNull
    @SerializedName("Id")
    int orderId;

    /**
     * As a primitive int, customerId reads 0 when the JSON has no CustomerId, never null, and Room
     * makes its column NOT NULL; a missing value and a real 0 look the same.
     */
    @SerializedName("CustomerId")
    int customerId;

    /**
     * Coordinates are kept as the text received and nothing here parses them; a caller converting
     * with Double.parseDouble gets a NumberFormatException on text such as "abc" and a
     * NullPointerException when the field is null.
     */
    @SerializedName("Latitude")
    String latitude;

    @SerializedName("Longitude")
    String longitude;

    /**
     * Gson reads the key Timestamp, but Room names the column timeStamp after the field, so a raw
     * SQL query must use the field's spelling; the same split between JSON key and column name
     * holds for every annotated field.
     */
    @SerializedName("Timestamp")
    String timeStamp;

    @SerializedName("Comments")
    String comments;

    @SerializedName("TaxiType")
    String taxiType;

    /**
     * Kept as plain text; no status values are defined or checked in this class, so any string the
     * server sends is stored as is.
     */
    @SerializedName("ITFStatus")
    String itfStatus;

    @SerializedName("ScheduledTime")
    String scheduledTime;

    /**
     * The address parts street, streetNo, streetNoLetter, location, community, postalNo and
     * mapPage are stored separately, and nothing in the class joins them into formattedAddress or
     * keeps the two in step.
     */
    @SerializedName("Street")
    String street;

    @SerializedName("StreetNo")
    String streetNo;

    @SerializedName("StreetNoLetter")
    String streetNoLetter;

    @SerializedName("Location")
    String location;

    @SerializedName("Community")
    String community;

    @SerializedName("PostalNo")
    String postalNo;

    @SerializedName("MapPage")
    String mapPage;

    /**
     * Stored as text only; no time field in this class is converted with it.
     */
    @SerializedName("TimeZone")
    String timeZone;

    @SerializedName("IPAddress")
    String ipAddress;

    @SerializedName("ProxyAddress")
    String proxyAddress;

    /**
     * The ITF-prefixed fields are stored verbatim as separate strings; none of them is derived
     * from another here.
     */
    @SerializedName("ITFMessageId")
    String itfMessageId;

    @SerializedName("ITFVehicleId")
    String itfVehicleId;

    @SerializedName("ITFVehicleSrc")
    String itfVehicleSrc;

    @SerializedName("PickupNodeType")
    String pickupNodeType;

    @SerializedName("PickupEventType")
    String pickupEventType;

    /**
     * A sequence number held as text, so ordering rows by this column or comparing with
     * String.compareTo puts "10" before "9"; parse it to a number first when order matters.
     */
    @SerializedName("PickupNodeSeqNo")
    String pickupNodeSeqNo;

    @SerializedName("PickupTime")
    String pickupTime;

    /**
     * deliveryAmount, deliveryAmountVat and deliveryAmountInclVat are independent strings: with an
     * amount of "100" and VAT of "25", nothing here computes or checks an including-VAT value of
     * "125", so each shows only what the server sent.
     */
    @SerializedName("DeliveryAmount")
    String deliveryAmount;

    @SerializedName("DeliveryPaymentType")
    String deliveryPaymentType;

    @SerializedName("DeliveryCurrencySrc")
    String deliveryCurrencySrc;

    @SerializedName("DeliveryCurrencyId")
    String deliveryCurrencyId;

    @SerializedName("DeliveryAmountVat")
    String deliveryAmountVat;

    @SerializedName("DeliveryAmountInclVat")
    String deliveryAmountInclVat;

    @SerializedName("DeliveryDuration")
    String deliveryDuration;

    @SerializedName("DeliveryRejectionReasonId")
    String deliveryRejectionReasonId;

    @SerializedName("DeliveryRejectionReasonSrc")
    String deliveryRejectionReasonSrc;

    /**
     * The five ITFVehicleLocation fields are separate from latitude and longitude and from the
     * Destination coordinates; no code here copies values between them.
     */
    @SerializedName("ITFVehicleLocationTypeOfCoordinate")
    String itfVehicleLocationTypeOfCoordinate;

    @SerializedName("ITFVehicleLocationLatitude")
    String itfVehicleLocationLatitude;

    @SerializedName("ITFVehicleLocationLongitude")
    String itfVehicleLocationLongitude;

    @SerializedName("ITFVehicleLocationPrecision")
    String itfVehicleLocationPrecision;

    @SerializedName("ITFVehicleLocationTime")
    String itfVehicleLocationTime;

    /**
     * ratingValue is text like the other rating fields, so numeric use such as averaging needs
     * parsing first; ratingTimeStamp is filled from the JSON key RatingTimestamp.
     */
    @SerializedName("RatingValue")
    String ratingValue;

    @SerializedName("RatingDescription")
    String ratingDescription;

    @SerializedName("RatingBadAttributes")
    String ratingBadAttributes;

    @SerializedName("RatingTimestamp")
    String ratingTimeStamp;

    @SerializedName("MobileNumber")
    String mobileNumber;

    /**
     * The Destination fields mirror the start address parts one for one, each with its own column,
     * and are filled independently of them.
     */
    @SerializedName("DestinationStreet")
    String destinationStreet;

    @SerializedName("DestinationStreetNo")
    String destinationStreetNo;

    @SerializedName("DestinationStreetNoLetter")
    String destinationStreetNoLetter;

    @SerializedName("DestinationLocation")
    String destinationLocation;

    @SerializedName("DestinationCommunity")
    String destinationCommunity;

    @SerializedName("DestinationPostalNo")
    String destinationPostalNo;

    @SerializedName("DestinationMapPage")
    String destinationMapPage;

    @SerializedName("DestinationLatitude")
    String destinationLatitude;

    @SerializedName("DestinationLongitude")
    String destinationLongitude;

    /**
     * A primitive boolean, so a missing IsSentToITF key reads false; the accessors are
     * isSentToItf() and setSentToItf(boolean), and they should keep matching the field when it is
     * renamed, since the field itself is not public.
     */
    @SerializedName("IsSentToITF")
    boolean isSentToItf;

    @SerializedName("FormattedAddress")
    String formattedAddress;

    /**
     * Gson reads DestinationFormattedAddress into a field spelled with a single t, and the Room
     * column follows the field's spelling, so renaming the field renames the column.
     */
    @SerializedName("DestinationFormattedAddress")
    String destinationFormatedAddress;

    @SerializedName("City")
    String city;

    @SerializedName("DriverProfileImage")
    String driverProfileImage;

    String guid;

    @SerializedName("DestinationScheduledTime")
    String destinationScheduledTime;

    /**
     * price is a double, separate from the string delivery amounts; it reads 0.0 when Price is
     * absent, so 0.0 may mean either no price sent or a zero price.
     */
    @SerializedName("Price")
    double price;

    /**
     * agreementId reads 0 when AgreementId is absent, as with the other primitive ints.
     */
    @SerializedName("AgreementId")
    int agreementId;

    /**
     * Reads false when IsFixedPrice is missing; reached through isFixedPrice() and
     * setFixedPrice(boolean).
     */
    @SerializedName("IsFixedPrice")
    boolean isFixedPrice;

    @SerializedName("Source")
    String source;

    /**
     * These capitalised fields give capitalised column names such as DeliveryTimestamp and
     * DeliveryKM, which queries must match exactly.
     */
    @SerializedName("DeliveryTimestamp")
    String DeliveryTimestamp;

    /**
     * DeliveryKM is text, so distance arithmetic needs parsing first.
     */
    @SerializedName("DeliveryKM")
    String DeliveryKM;

    @SerializedName("TrackUrl")
    String TrackUrl;

    /**
     * A boxed Integer, so a missing WastedTripReasonId stays null rather than 0 and its column
     * accepts NULL; check for null before unboxing.
     */
    @SerializedName("WastedTripReasonId")
    Integer WastedTripReasonId;

    @SerializedName("PaymentMethod")
    String PaymentMethod;

    /**
     * A boxed Boolean: null means the key was absent, which differs from false; its getter is
     * getAdvanceBooking().
     */
    @SerializedName("IsAdvanceBooking")
    Boolean isAdvanceBooking;

    @SerializedName("DeviceToken")
    String deviceToken;

    /**
     * CustomerName through VehicleColor are display strings stored as received; any of them can be
     * null when its key is absent.
     */
    @SerializedName("CustomerName")
    String CustomerName;

    @SerializedName("VehicleMake")
    String VehicleMake;

    @SerializedName("VehicleModel")
    String VehicleModel;

    @SerializedName("DriverRating")
    String DriverRating;

    @SerializedName("VehicleRegistrationNumber")
    String VehicleRegistrationNumber;

    @SerializedName("DriverName")
    String DriverName;

    @SerializedName("DriverContactNumber")
    String DriverContactNumber;

    @SerializedName("VehicleColor")
    String VehicleColor;

    /**
     * Gson fills tripCancellable from the key IsBookingCancellable; as a primitive it stays false
     * unless the server sends true.
     */
    @SerializedName("IsBookingCancellable")
    boolean tripCancellable;

    public String getGuid() {
        return guid;
    }

    /**
     * Overwrites whatever Gson read for guid, so a value set here replaces the server's one until
     * the object is stored or parsed again.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getDriverProfileImage() {
        return driverProfileImage;
    }

    public void setDriverProfileImage(String driverProfileImage) {
        this.driverProfileImage = driverProfileImage;
    }

    public boolean isTripCancellable() {
        return tripCancellable;
    }

    public void setTripCancellable(boolean tripCancellable) {
        this.tripCancellable = tripCancellable;
    }

    /**
     * Returns 0 for an object whose Id was never set by Gson or setOrderId.
     */
    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    /**
     * Returns the stored text unchanged; parsing and null handling are left to the caller.
     */
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getTaxiType() {
        return taxiType;
    }

    public void setTaxiType(String taxiType) {
        this.taxiType = taxiType;
    }

    public String getItfStatus() {
        return itfStatus;
    }

    public void setItfStatus(String itfStatus) {
        this.itfStatus = itfStatus;
    }

    public String getScheduledTime() {
        return scheduledTime;
    }

    public void setScheduledTime(String scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNo() {
        return streetNo;
    }

    public void setStreetNo(String streetNo) {
        this.streetNo = streetNo;
    }

    public String getStreetNoLetter() {
        return streetNoLetter;
    }

    public void setStreetNoLetter(String streetNoLetter) {
        this.streetNoLetter = streetNoLetter;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getPostalNo() {
        return postalNo;
    }

    public void setPostalNo(String postalNo) {
        this.postalNo = postalNo;
    }

    public String getMapPage() {
        return mapPage;
    }

    public void setMapPage(String mapPage) {
        this.mapPage = mapPage;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getProxyAddress() {
        return proxyAddress;
    }

    public void setProxyAddress(String proxyAddress) {
        this.proxyAddress = proxyAddress;
    }

    public String getItfMessageId() {
        return itfMessageId;
    }

    public void setItfMessageId(String itfMessageId) {
        this.itfMessageId = itfMessageId;
    }

    public String getItfVehicleId() {
        return itfVehicleId;
    }

    public void setItfVehicleId(String itfVehicleId) {
        this.itfVehicleId = itfVehicleId;
    }

    public String getItfVehicleSrc() {
        return itfVehicleSrc;
    }

    public void setItfVehicleSrc(String itfVehicleSrc) {
        this.itfVehicleSrc = itfVehicleSrc;
    }

    public String getPickupNodeType() {
        return pickupNodeType;
    }

    public void setPickupNodeType(String pickupNodeType) {
        this.pickupNodeType = pickupNodeType;
    }

    public String getPickupEventType() {
        return pickupEventType;
    }

    public void setPickupEventType(String pickupEventType) {
        this.pickupEventType = pickupEventType;
    }

    public String getPickupNodeSeqNo() {
        return pickupNodeSeqNo;
    }

    public void setPickupNodeSeqNo(String pickupNodeSeqNo) {
        this.pickupNodeSeqNo = pickupNodeSeqNo;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getDeliveryPaymentType() {
        return deliveryPaymentType;
    }

    public void setDeliveryPaymentType(String deliveryPaymentType) {
        this.deliveryPaymentType = deliveryPaymentType;
    }

    public String getDeliveryAmount() {
        return deliveryAmount;
    }

    public void setDeliveryAmount(String deliveryAmount) {
        this.deliveryAmount = deliveryAmount;
    }

    public String getDeliveryCurrencySrc() {
        return deliveryCurrencySrc;
    }

    public void setDeliveryCurrencySrc(String deliveryCurrencySrc) {
        this.deliveryCurrencySrc = deliveryCurrencySrc;
    }

    public String getDeliveryCurrencyId() {
        return deliveryCurrencyId;
    }

    public void setDeliveryCurrencyId(String deliveryCurrencyId) {
        this.deliveryCurrencyId = deliveryCurrencyId;
    }

    public String getDeliveryAmountVat() {
        return deliveryAmountVat;
    }

    public void setDeliveryAmountVat(String deliveryAmountVat) {
        this.deliveryAmountVat = deliveryAmountVat;
    }

    public String getDeliveryAmountInclVat() {
        return deliveryAmountInclVat;
    }

    public void setDeliveryAmountInclVat(String deliveryAmountInclVat) {
        this.deliveryAmountInclVat = deliveryAmountInclVat;
    }

    public String getDeliveryDuration() {
        return deliveryDuration;
    }

    public void setDeliveryDuration(String deliveryDuration) {
        this.deliveryDuration = deliveryDuration;
    }

    public String getDeliveryRejectionReasonId() {
        return deliveryRejectionReasonId;
    }

    public void setDeliveryRejectionReasonId(String deliveryRejectionReasonId) {
        this.deliveryRejectionReasonId = deliveryRejectionReasonId;
    }

    public String getDeliveryRejectionReasonSrc() {
        return deliveryRejectionReasonSrc;
    }

    public void setDeliveryRejectionReasonSrc(String deliveryRejectionReasonSrc) {
        this.deliveryRejectionReasonSrc = deliveryRejectionReasonSrc;
    }

    public String getItfVehicleLocationTypeOfCoordinate() {
        return itfVehicleLocationTypeOfCoordinate;
    }

    public void setItfVehicleLocationTypeOfCoordinate(String itfVehicleLocationTypeOfCoordinate) {
        this.itfVehicleLocationTypeOfCoordinate = itfVehicleLocationTypeOfCoordinate;
    }

    public String getItfVehicleLocationLatitude() {
        return itfVehicleLocationLatitude;
    }

    public void setItfVehicleLocationLatitude(String itfVehicleLocationLatitude) {
        this.itfVehicleLocationLatitude = itfVehicleLocationLatitude;
    }

    public String getItfVehicleLocationLongitude() {
        return itfVehicleLocationLongitude;
    }

    public void setItfVehicleLocationLongitude(String itfVehicleLocationLongitude) {
        this.itfVehicleLocationLongitude = itfVehicleLocationLongitude;
    }

    public String getItfVehicleLocationPrecision() {
        return itfVehicleLocationPrecision;
    }

    public void setItfVehicleLocationPrecision(String itfVehicleLocationPrecision) {
        this.itfVehicleLocationPrecision = itfVehicleLocationPrecision;
    }

    public String getItfVehicleLocationTime() {
        return itfVehicleLocationTime;
    }

    public void setItfVehicleLocationTime(String itfVehicleLocationTime) {
        this.itfVehicleLocationTime = itfVehicleLocationTime;
    }

    public String getRatingValue() {
        return ratingValue;
    }

    public void setRatingValue(String ratingValue) {
        this.ratingValue = ratingValue;
    }

    public String getRatingDescription() {
        return ratingDescription;
    }

    public void setRatingDescription(String ratingDescription) {
        this.ratingDescription = ratingDescription;
    }

    public String getRatingBadAttributes() {
        return ratingBadAttributes;
    }

    public void setRatingBadAttributes(String ratingBadAttributes) {
        this.ratingBadAttributes = ratingBadAttributes;
    }

    public String getRatingTimeStamp() {
        return ratingTimeStamp;
    }

    public void setRatingTimeStamp(String ratingTimeStamp) {
        this.ratingTimeStamp = ratingTimeStamp;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getDestinationScheduledTime() {
        return destinationScheduledTime;
    }

    public void setDestinationScheduledTime(String destinationScheduledTime) {
        this.destinationScheduledTime = destinationScheduledTime;
    }

    public String getDestinationStreet() {
        return destinationStreet;
    }

    public void setDestinationStreet(String destinationStreet) {
        this.destinationStreet = destinationStreet;
    }

    public String getDestinationStreetNo() {
        return destinationStreetNo;
    }

    public void setDestinationStreetNo(String destinationStreetNo) {
        this.destinationStreetNo = destinationStreetNo;
    }

    public String getDestinationStreetNoLetter() {
        return destinationStreetNoLetter;
    }

    public void setDestinationStreetNoLetter(String destinationStreetNoLetter) {
        this.destinationStreetNoLetter = destinationStreetNoLetter;
    }

    public String getDestinationLocation() {
        return destinationLocation;
    }

    public void setDestinationLocation(String destinationLocation) {
        this.destinationLocation = destinationLocation;
    }

    public String getDestinationCommunity() {
        return destinationCommunity;
    }

    public void setDestinationCommunity(String destinationCommunity) {
        this.destinationCommunity = destinationCommunity;
    }

    public String getDestinationPostalNo() {
        return destinationPostalNo;
    }

    public void setDestinationPostalNo(String destinationPostalNo) {
        this.destinationPostalNo = destinationPostalNo;
    }

    public String getDestinationMapPage() {
        return destinationMapPage;
    }

    public void setDestinationMapPage(String destinationMapPage) {
        this.destinationMapPage = destinationMapPage;
    }

    public String getDestinationLatitude() {
        return destinationLatitude;
    }

    public void setDestinationLatitude(String destinationLatitude) {
        this.destinationLatitude = destinationLatitude;
    }

    public String getDestinationLongitude() {
        return destinationLongitude;
    }

    public void setDestinationLongitude(String destinationLongitude) {
        this.destinationLongitude = destinationLongitude;
    }

    /**
     * Reports false both when the server sent false and when IsSentToITF was missing.
     */
    public boolean isSentToItf() {
        return isSentToItf;
    }

    public void setSentToItf(boolean sentToItf) {
        isSentToItf = sentToItf;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    /**
     * Returns the value read from the JSON key DestinationFormattedAddress, despite the getter's
     * single-t spelling.
     */
    public String getDestinationFormatedAddress() {
        return destinationFormatedAddress;
    }

    public void setDestinationFormatedAddress(String destinationFormatedAddress) {
        this.destinationFormatedAddress = destinationFormatedAddress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Assigns without validation, so a negative or NaN price is stored as given.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    public int getAgreementId() {
        return agreementId;
    }

    public void setAgreementId(int agreementId) {
        this.agreementId = agreementId;
    }

    public boolean isFixedPrice() {
        return isFixedPrice;
    }

    public void setFixedPrice(boolean fixedPrice) {
        isFixedPrice = fixedPrice;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDeliveryTimestamp() {
        return DeliveryTimestamp;
    }

    public void setDeliveryTimestamp(String deliveryTimestamp) {
        DeliveryTimestamp = deliveryTimestamp;
    }

    public String getDeliveryKM() {
        return DeliveryKM;
    }

    public void setDeliveryKM(String deliveryKM) {
        DeliveryKM = deliveryKM;
    }

    public String getTrackUrl() {
        return TrackUrl;
    }

    public void setTrackUrl(String trackUrl) {
        TrackUrl = trackUrl;
    }

    /**
     * May return null; assigning the result to an int unboxes it and throws NullPointerException
     * when null.
     */
    public Integer getWastedTripReasonId() {
        return WastedTripReasonId;
    }

    public void setWastedTripReasonId(Integer wastedTripReasonId) {
        WastedTripReasonId = wastedTripReasonId;
    }

    public String getPaymentMethod() {
        return PaymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        PaymentMethod = paymentMethod;
    }

    /**
     * Returns null when the JSON had no IsAdvanceBooking, so a condition like if
     * (getAdvanceBooking()) throws NullPointerException on unboxing;
     * Boolean.TRUE.equals(getAdvanceBooking()) treats null as false.
     */
    public Boolean getAdvanceBooking() {
        return isAdvanceBooking;
    }

    public void setAdvanceBooking(Boolean advanceBooking) {
        isAdvanceBooking = advanceBooking;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getVehicleMake() {
        return VehicleMake;
    }

    public void setVehicleMake(String vehicleMake) {
        VehicleMake = vehicleMake;
    }

    public String getVehicleModel() {
        return VehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        VehicleModel = vehicleModel;
    }

    /**
     * Returns the rating as text, unlike price, which is a double.
     */
    public String getDriverRating() {
        return DriverRating;
    }

    public void setDriverRating(String driverRating) {
        DriverRating = driverRating;
    }

    public String getVehicleRegistrationNumber() {
        return VehicleRegistrationNumber;
    }

    public void setVehicleRegistrationNumber(String vehicleRegistrationNumber) {
        VehicleRegistrationNumber = vehicleRegistrationNumber;
    }

    public String getDriverName() {
        return DriverName;
    }

    public void setDriverName(String driverName) {
        DriverName = driverName;
    }

    public String getDriverContactNumber() {
        return DriverContactNumber;
    }

    public void setDriverContactNumber(String driverContactNumber) {
        DriverContactNumber = driverContactNumber;
    }

    /**
     * Like the other accessors, returns the field as stored, with no default value or trimming.
     */
    public String getVehicleColor() {
        return VehicleColor;
    }

    public void setVehicleColor(String vehicleColor) {
        VehicleColor = vehicleColor;
    }
}
