/*
 * Holds one central's settings as Gson reads them from JSON. Each field takes the key named in its
 * @SerializedName, or its own field name where there is none. Getters smooth out missing data.
 * Text that is null or the literal word "null" in any letter case comes back as "". A null wrapped
 * Boolean falls back to a fixed default. A null or non-positive number comes back as 0, and a
 * non-positive id as -1. Arrays and lists are returned as held and can be null. The fields are the
 * only state, and the methods need no order of calls.
 */
package com.belvito.umirides.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Central {
    @SerializedName("Name")
    String name = "";
    /**
     * Starts at -1, so a JSON payload with no "Id" key still reads as -1 through getId.
     */
    @SerializedName("Id")
    int id = -1;
    @SerializedName("AllowedPaymentTypes")
    ArrayList<Integer> AllowedPaymentTypes;
    @SerializedName("PolygonCoordinates")
    String polygonCoordinates = "";
    Boolean DropAddressMandatory = true;
    @SerializedName("StreetNumberRequired")
    Boolean StreetNumberRequired = false;
    @SerializedName("PrivacyPolicyUrl")
    String PrivacyPolicyUrl = "";
    /**
     * The JSON key is spelled "CommingSoonText" while the field and accessors use ComingSoonText,
     * so a change to either spelling breaks the mapping.
     */
    @SerializedName("CommingSoonText")
    String ComingSoonText = "";
    @SerializedName("SupportPhoneNumber")
    String SupportPhoneNumber = "";
    @SerializedName("ShowVehiclesNearby")
    Boolean ShowVehiclesNearby = false;
    @SerializedName("PromoEnabled")
    Boolean PromoEnabled = false;

    @SerializedName("GenderVerificationRequired")
    Boolean GenderVerificationRequired = false;
    @SerializedName("AnonymousCallsEnabled")
    Boolean AnonymousCallsEnabled = false;
    @SerializedName("AnonymousCallsNumber")
    String AnonymousCallsNumber = "";
    @SerializedName("ContactEmail")
    String ContactEmail = "";
    @SerializedName("SpecialLocations")
    SpecialLocation[] specialLocations;
    @SerializedName("CarTypes")
    CarType[] carTypes;
    @SerializedName("Notifications")
    Notification[] notifications;
    @SerializedName("ServiceTypes")
    ArrayList<CarType> serviceTypes;
    /**
     * Read from the key "Currency" by field name. getCurrency returns it with no fallback, so it
     * can be null.
     */
    String Currency;
    @SerializedName("ScheduleBooking")
    Boolean scheduleBooking = false;
    @SerializedName("ScheduleBookingMinTime")
    Double scheduleMinTime = 0.0;
    @SerializedName("ScheduleBookingMaxTime")
    Double scheduleMaxTime = 0.0;
    @SerializedName("BookingCancellationOption")
    Integer bookingCancellationOption = 0;
    @SerializedName("BookingCancellationTime")
    Integer bookingCancellationTime = 0;
    /**
     * Like the three fields below, this has no annotation and is bound to a JSON key of the same
     * name, case included.
     */
    Boolean IsGoogleLocationApiEnabled = true;
    String FacebookLink = "";
    String InstragramLink = "";
    Integer PriceFractionPart = 0;

    public Central() {
    }

    public String getFacebookLink() {
        // The text "null" in any case, for example "NULL", counts as absent and yields "", the
        // same as a real null.
        if (FacebookLink == null || FacebookLink.equalsIgnoreCase("null"))
            return "";
        return FacebookLink;
    }

    public void setFacebookLink(String facebookLink) {
        FacebookLink = facebookLink;
    }

    public String getInstragramLink() {
        if (InstragramLink == null || InstragramLink.equalsIgnoreCase("null"))
            return "";
        return InstragramLink;
    }

    public void setInstragramLink(String instragramLink) {
        InstragramLink = instragramLink;
    }

    public Integer getPriceFractionPart() {
        // A missing or non-positive value is reported as 0. For example, -2 becomes 0 and 3 stays
        // 3.
        if (PriceFractionPart == null || PriceFractionPart <= 0)
            return 0;
        return PriceFractionPart;
    }

    public void setPriceFractionPart(Integer priceFractionPart) {
        PriceFractionPart = priceFractionPart;
    }

    public ArrayList<CarType> getServiceTypes() {
        return serviceTypes;
    }

    public void setServiceTypes(ArrayList<CarType> serviceTypes) {
        this.serviceTypes = serviceTypes;
    }

    public String getCurrency() {
        return Currency;
    }

    public void setCurrency(String currency) {
        Currency = currency;
    }

    public Boolean getGoogleLocationApiEnabled() {
        // Only this Boolean and the drop-address flag default to true when null. The other Boolean
        // getters default to false.
        return IsGoogleLocationApiEnabled != null ? IsGoogleLocationApiEnabled : true;
    }

    public void setGoogleLocationApiEnabled(Boolean googleLocationApiEnabled) {
        IsGoogleLocationApiEnabled = googleLocationApiEnabled;
    }

    public boolean isScheduleBooking() {
        // The field is a wrapped Boolean and can be null, for example after a JSON null. This
        // getter unboxes it only after the null check.
        return scheduleBooking != null ? scheduleBooking : false;
    }

    public void setScheduleBooking(boolean scheduleBooking) {
        this.scheduleBooking = scheduleBooking;
    }

    public Double getScheduleMinTime() {
        // A null, zero or negative minimum all read as 0.0. For example, -1.5 becomes 0.0 and 2.0
        // stays 2.0.
        if (scheduleMinTime == null || scheduleMinTime <= 0)
            return 0.0;
        return scheduleMinTime;
    }

    public void setScheduleMinTime(Double scheduleMinTime) {
        this.scheduleMinTime = scheduleMinTime;
    }

    public Double getScheduleMaxTime() {
        // Follows the same rule as the minimum. No check ties the two values together, so the
        // maximum may come back below the minimum.
        if (scheduleMaxTime == null || scheduleMaxTime <= 0)
            return 0.0;
        return scheduleMaxTime;
    }

    public void setScheduleMaxTime(Double scheduleMaxTime) {
        this.scheduleMaxTime = scheduleMaxTime;
    }

    public Integer getBookingCancellationOption() {
        // A null or non-positive option collapses to 0, so callers cannot tell "not sent" from a
        // sent 0.
        if (bookingCancellationOption == null || bookingCancellationOption <= 0)
            return 0;
        return bookingCancellationOption;
    }

    public void setBookingCancellationOption(Integer bookingCancellationOption) {
        this.bookingCancellationOption = bookingCancellationOption;
    }

    public Integer getBookingCancellationTime() {
        // Clamped the same way as the option. For example, -10 reads as 0.
        if (bookingCancellationTime == null || bookingCancellationTime <= 0)
            return 0;
        return bookingCancellationTime;
    }

    public void setBookingCancellationTime(Integer bookingCancellationTime) {
        this.bookingCancellationTime = bookingCancellationTime;
    }

    /**
     * Returns the array itself, which is null when the JSON has no "CarTypes" key.
     */
    public CarType[] getCarTypes() {
        return carTypes;
    }

    public void setCarTypes(CarType[] carTypes) {
        this.carTypes = carTypes;
    }

    public Notification[] getNotifications() {
        return notifications;
    }

    public void setNotifications(Notification[] notifications) {
        this.notifications = notifications;
    }

    public String getPolygonCoordinates() {
        // Missing or "null" polygon text becomes "", so callers that parse coordinates get an
        // empty string rather than null.
        if (polygonCoordinates == null || polygonCoordinates.equalsIgnoreCase("null"))
            return "";
        return polygonCoordinates;
    }

    public void setPolygonCoordinates(String polygonCoordinates) {
        this.polygonCoordinates = polygonCoordinates;
    }

    public SpecialLocation[] getSpecialLocations() {
        return specialLocations;
    }

    public void setSpecialLocations(SpecialLocation[] specialLocations) {
        this.specialLocations = specialLocations;
    }

    public String getName() {
        // For example, "Null" and null both return "", and "Central A" is returned unchanged.
        if (name == null || name.equalsIgnoreCase("null"))
            return "";
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        // Any id of zero or below is reported as -1. For example, 0 gives -1, -5 gives -1 and 12
        // gives 12.
        if (id <= 0)
            return -1;
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<Integer> getAllowedPaymentTypes() {
        return AllowedPaymentTypes;
    }

    public void setAllowedPaymentTypes(ArrayList<Integer> allowedPaymentTypes) {
        AllowedPaymentTypes = allowedPaymentTypes;
    }

    public Boolean getToAddressEnabled() {
        // Reads DropAddressMandatory and treats null as true. getDropAddressMandatory on the same
        // field returns the raw value, null included.
        return DropAddressMandatory != null ? DropAddressMandatory : true;
    }

    public void setToAddressEnabled(Boolean toAddressEnabled) {
        DropAddressMandatory = toAddressEnabled;
    }

    public Boolean getDropAddressMandatory() {
        // Returns the field without a default, unlike getToAddressEnabled.
        return DropAddressMandatory;
    }

    public void setDropAddressMandatory(Boolean dropAddressMandatory) {
        DropAddressMandatory = dropAddressMandatory;
    }

    public boolean isStreetNumberRequired() {
        // Null maps to false, so a street number counts as required only when the value is
        // explicitly true.
        return StreetNumberRequired != null ? StreetNumberRequired : false;
    }

    public void setStreetNumberRequired(boolean streetNumberRequired) {
        StreetNumberRequired = streetNumberRequired;
    }

    public String getPrivacyPolicyUrl() {
        // The URL is returned unchecked apart from the null and "null" handling.
        if (PrivacyPolicyUrl == null || PrivacyPolicyUrl.equalsIgnoreCase("null"))
            return "";
        return PrivacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        PrivacyPolicyUrl = privacyPolicyUrl;
    }

    public String getComingSoonText() {
        if (ComingSoonText == null || ComingSoonText.equalsIgnoreCase("null"))
            return "";
        return ComingSoonText;
    }

    public void setComingSoonText(String comingSoonText) {
        ComingSoonText = comingSoonText;
    }

    public String getSupportPhoneNumber() {
        if (SupportPhoneNumber == null || SupportPhoneNumber.equalsIgnoreCase("null"))
            return "";
        return SupportPhoneNumber;
    }

    public void setSupportPhoneNumber(String supportPhoneNumber) {
        SupportPhoneNumber = supportPhoneNumber;
    }

    public boolean isShowVehiclesNearby() {
        return ShowVehiclesNearby != null ? ShowVehiclesNearby : false;
    }

    public void setShowVehiclesNearby(boolean showVehiclesNearby) {
        ShowVehiclesNearby = showVehiclesNearby;
    }

    public boolean isPromoEnabled() {
        return PromoEnabled != null ? PromoEnabled : false;
    }

    public void setPromoEnabled(boolean promoEnabled) {
        PromoEnabled = promoEnabled;
    }

    public boolean isGenderVerificationRequired() {
        return GenderVerificationRequired != null ? GenderVerificationRequired : false;
    }

    public void setGenderVerificationRequired(boolean genderVerificationRequired) {
        GenderVerificationRequired = genderVerificationRequired;
    }

    public boolean isAnonymousCallsEnabled() {
        // Falls back to false on null. getAnonymousCallsNumber is normalized on its own, so a
        // number can be present while this flag is false.
        return AnonymousCallsEnabled != null ? AnonymousCallsEnabled : false;
    }

    public void setAnonymousCallsEnabled(boolean anonymousCallsEnabled) {
        AnonymousCallsEnabled = anonymousCallsEnabled;
    }

    public String getAnonymousCallsNumber() {
        if (AnonymousCallsNumber == null || AnonymousCallsNumber.equalsIgnoreCase("null"))
            return "";
        return AnonymousCallsNumber;
    }

    public void setAnonymousCallsNumber(String anonymousCallsNumber) {
        AnonymousCallsNumber = anonymousCallsNumber;
    }

    public String getContactEmail() {
        // Normalized like the other text fields: null or "null" yields "".
        if (ContactEmail == null || ContactEmail.equalsIgnoreCase("null"))
            return "";
        return ContactEmail;
    }

    public void setContactEmail(String contactEmail) {
        ContactEmail = contactEmail;
    }
}
