/*
 * Holds one booking as Gson reads it from JSON: pickup and destination addresses with coordinates,
 * scheduled and pickup times, vehicle and driver data, prices and receipt lines. Each field is
 * plain state with a getter and setter, and no method computes a value except getReceiptDetails,
 * which replaces a missing list with an empty one. Annotated fields take the JSON key in their
 * annotation, and the unannotated ones (IsAdvanceBooking, Comments, IsFixedPrice, ServiceName,
 * FixedPrice) take their Java field name.
 */
package com.belvito.umirides.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BookingDetails implements Serializable {
    /**
     * Wrapper fields such as this id stay null when their key is absent, so callers must check for
     * null before unboxing into an int.
     */
    @SerializedName("Id")
    Integer bookingId;
    /**
     * Filled from the ScheduledTime key and kept as the raw string; no parsing or time-zone
     * handling happens here.
     */
    @SerializedName("ScheduledTime")
    String dateTime;
    @SerializedName("Street")
    String street;
    @SerializedName("StreetNo")
    String streetNo;
    @SerializedName("FormattedAddress")
    String FormattedAddress;
    @SerializedName("DestinationFormattedAddress")
    String DestinationFormattedAddress;
    @SerializedName("DestinationStreet")
    String destinationStreet;
    @SerializedName("DestinationStreetNo")
    String destinationStreetNo;
    @SerializedName("CarTypeId")
    Integer CarTypeId;
    /**
     * Filled from the ITFVehicleId key rather than a key matching the field name. Renaming the
     * field keeps the mapping, but changing the annotation changes which JSON value lands here.
     */
    @SerializedName("ITFVehicleId")
    String VehicleRegistrationNumber;
    @SerializedName("DriverName")
    String DriverName;
    @SerializedName("DriverContactNumber")
    String DriverContactNumber;
    @SerializedName("DriverRating")
    String DriverRating;
    /**
     * Public as well as exposed through its getter and setter, so code in any package can change
     * it directly.
     */
    @SerializedName("ITFStatus")
    public String ITFStatus;
    @SerializedName("PickupTime")
    String PickupTime;
    @SerializedName("DeliveryTimestamp")
    String DeliveryTimestamp;
    /**
     * A primitive int, so a booking without this key reads 0, and that 0 cannot be told apart from
     * a missing promo code.
     */
    @SerializedName("PromoCodeId")
    int PromoCodeId;
    @SerializedName("ServiceTypeId")
    Integer serviceTypeId;

    public Boolean getAdvanceBooking() {
        return IsAdvanceBooking;
    }

    public void setAdvanceBooking(Boolean advanceBooking) {
        IsAdvanceBooking = advanceBooking;
    }

    /**
     * Unannotated, so Gson matches only the key IsAdvanceBooking; its accessors are named
     * getAdvanceBooking and setAdvanceBooking.
     */
    Boolean IsAdvanceBooking;
    @SerializedName("TripTypeId")
    Integer tripTypeId;
    /**
     * Comments and ServiceName have no annotation either, so they are filled only from JSON keys
     * spelled exactly Comments and ServiceName.
     */
    String Comments;

    public void setIsFixedPrice(Boolean isFixedPrice) {
        IsFixedPrice = isFixedPrice;
    }

    public Boolean getIsFixedPrice() {
        return IsFixedPrice;
    }

    Boolean IsFixedPrice;

    /**
     * Never returns null. A missing list yields a fresh empty ArrayList that is not stored, so
     * items added to it are lost; add items only after setReceiptDetails has set a list.
     */
    public ArrayList<PaymentDetail> getReceiptDetails() {
        if (ReceiptDetails == null) {
            return new ArrayList<>();
        }
        return ReceiptDetails;
    }

    public void setReceiptDetails(ArrayList<PaymentDetail> receiptDetail) {
        this.ReceiptDetails = receiptDetail;
    }

    /**
     * For this object to go through Java serialization with receipts, each PaymentDetail in the
     * list must itself be Serializable.
     */
    @SerializedName("ReceiptDetails")
    ArrayList<PaymentDetail> ReceiptDetails;

    public String getComments() {
        return Comments;
    }

    public void setComments(String comments) {
        Comments = comments;
    }

    public String getServiceName() {
        return ServiceName;
    }

    public void setServiceName(String serviceName) {
        ServiceName = serviceName;
    }

    String ServiceName;

    public Double getFixedPrice() {
        return FixedPrice;
    }

    public void setFixedPrice(Double fixedPrice) {
        FixedPrice = fixedPrice;
    }

    /**
     * Kept apart from Price: FixedPrice is a nullable wrapper matched by its own name, while Price
     * is a primitive read from the Price key. Nothing here keeps the two, or the IsFixedPrice
     * flag, consistent.
     */
    Double FixedPrice;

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

    public Double getOutStandingAmount() {
        return outStandingAmount;
    }

    public void setOutStandingAmount(Double outStandingAmount) {
        this.outStandingAmount = outStandingAmount;
    }

    /**
     * Nullable, so an absent key or a JSON null leaves it null rather than 0.0.
     */
    @SerializedName("OutStandingAmount")
    Double outStandingAmount;

    public Integer getBookingId() {
        return bookingId;
    }

    public void setBookingId(Integer bookingId) {
        this.bookingId = bookingId;
    }

    public Integer getCarTypeId() {
        return CarTypeId;
    }

    public void setCarTypeId(Integer carTypeId) {
        CarTypeId = carTypeId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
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

    public String getITFStatus() {
        return ITFStatus;
    }

    public void setITFStatus(String ITFStatus) {
        this.ITFStatus = ITFStatus;
    }

    public String getPickupTime() {
        return PickupTime;
    }

    public void setPickupTime(String pickupTime) {
        PickupTime = pickupTime;
    }

    public String getDestinationScheduledTime() {
        return DestinationScheduledTime;
    }

    public void setDestinationScheduledTime(String destinationScheduledTime) {
        DestinationScheduledTime = destinationScheduledTime;
    }

    @SerializedName("DestinationScheduledTime")
    String DestinationScheduledTime;

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    /**
     * A missing Price key reads 0.0, the same as a real zero price.
     */
    @SerializedName("Price")
    double Price;

    public double getDeliveryAmount() {
        return DeliveryAmount;
    }

    public void setDeliveryAmount(double deliveryAmount) {
        DeliveryAmount = deliveryAmount;
    }

    public double getDeliveryAmountVat() {
        return DeliveryAmountVat;
    }

    public void setDeliveryAmountVat(double deliveryAmountVat) {
        DeliveryAmountVat = deliveryAmountVat;
    }

    public String getDeliveryKM() {
        return DeliveryKM;
    }

    public void setDeliveryKM(String deliveryKM) {
        DeliveryKM = deliveryKM;
    }

    public String getDeliveryDuration() {
        return DeliveryDuration;
    }

    public void setDeliveryDuration(String deliveryDuration) {
        DeliveryDuration = deliveryDuration;
    }

    /**
     * The three delivery amounts are stored as sent. Nothing checks that DeliveryAmountInclVat
     * equals DeliveryAmount plus DeliveryAmountVat, and any one missing from the JSON reads 0.0;
     * for example, a payload with only DeliveryAmount 10.0 leaves both VAT fields at 0.0.
     */
    @SerializedName("DeliveryAmount")
    double DeliveryAmount;
    @SerializedName("DeliveryAmountVat")
    double DeliveryAmountVat;
    /**
     * Distance and duration are kept as strings, so any numeric use must parse them first.
     */
    @SerializedName("DeliveryKM")
    String DeliveryKM;
    @SerializedName("DeliveryDuration")
    String DeliveryDuration;

    public String getFormattedAddress() {
        return FormattedAddress;
    }

    public void setFormattedAddress(String FormattedAddress) {
        this.FormattedAddress = FormattedAddress;
    }

    public String getDestinationFormattedAddress() {
        return DestinationFormattedAddress;
    }

    public void setDestinationFormattedAddress(String DestinationFormattedAddress) {
        this.DestinationFormattedAddress = DestinationFormattedAddress;
    }

    public Double getLatitude() {
        return Latitude;
    }

    public void setLatitude(Double latitude) {
        Latitude = latitude;
    }

    public Integer getSpecialLocationId() {
        return SpecialLocationId;
    }

    public void setSpecialLocationId(Integer specialLocationId) {
        SpecialLocationId = specialLocationId;
    }

    public Integer getDestinationSpecialLocationId() {
        return DestinationSpecialLocationId;
    }

    public void setDestinationSpecialLocationId(Integer destinationSpecialLocationId) {
        DestinationSpecialLocationId = destinationSpecialLocationId;
    }

    public Double getLongitude() {
        return Longitude;
    }

    public void setLongitude(Double longitude) {
        Longitude = longitude;
    }

    public Double getDestinationLatitude() {
        return DestinationLatitude;
    }

    public void setDestinationLatitude(Double destinationLatitude) {
        DestinationLatitude = destinationLatitude;
    }

    public Double getDestinationLongitude() {
        return DestinationLongitude;
    }

    public void setDestinationLongitude(Double destinationLongitude) {
        DestinationLongitude = destinationLongitude;
    }

    /**
     * These pickup and destination coordinates are Double wrappers, unlike the primitive ones in
     * AddressInfo, so a missing value is null and unboxing it throws NullPointerException.
     */
    @SerializedName("Latitude")
    Double Latitude;
    @SerializedName("Longitude")
    Double Longitude;
    @SerializedName("DestinationLatitude")
    Double DestinationLatitude;
    @SerializedName("DestinationLongitude")
    Double DestinationLongitude;
    /**
     * Both special-location ids are nullable wrappers, and an absent key leaves them null.
     */
    @SerializedName("SpecialLocationId")
    Integer SpecialLocationId;
    @SerializedName("DestinationSpecialLocationId")
    Integer DestinationSpecialLocationId;

    public String getPostalNo() {
        return PostalNo;
    }

    public void setPostalNo(String PostalNo) {
        this.PostalNo = PostalNo;
    }

    public String getDestinationPostalNo() {
        return DestinationPostalNo;
    }

    public void setDestinationPostalNo(String DestinationPostalNo) {
        this.DestinationPostalNo = DestinationPostalNo;
    }

    @SerializedName("PostalNo")
    String PostalNo;
    @SerializedName("DestinationPostalNo")
    String DestinationPostalNo;

    public double getDeliveryAmountInclVat() {
        return DeliveryAmountInclVat;
    }

    public void setDeliveryAmountInclVat(double deliveryAmountInclVat) {
        DeliveryAmountInclVat = deliveryAmountInclVat;
    }

    @SerializedName("DeliveryAmountInclVat")
    double DeliveryAmountInclVat;

    public String getDeliveryTimestamp() {
        return DeliveryTimestamp;
    }

    public void setDeliveryTimestamp(String DeliveryTimestamp) {
        this.DeliveryTimestamp = DeliveryTimestamp;
    }

    public int getPromoCodeId() {
        return PromoCodeId;
    }

    public void setPromoCodeId(int promoCodeId) {
        this.PromoCodeId = promoCodeId;
    }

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

    public String getPaymentMethod() {
        return PaymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        PaymentMethod = paymentMethod;
    }

    /**
     * The payment method is free text, so any comparison depends on the exact string in the JSON.
     */
    @SerializedName("PaymentMethod")
    String PaymentMethod;
}
