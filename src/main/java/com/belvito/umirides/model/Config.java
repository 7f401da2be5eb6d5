/*
 * Top-level configuration that Gson reads from JSON. It holds the arrays of centrals, force
 * updates and notifications, a country list, and app-wide switches. Boolean getters turn null into
 * false, except getEnableRawRequest, which turns it into true. The SignalR interval falls back to
 * 30 when null or non-positive. ServiceBookingsAllowed is reached through two getter and setter
 * pairs and has no default.
 */
package com.belvito.umirides.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Config {

    @SerializedName("ForceUpdates")
    ForceUpdate[] forceUpdates;
    @SerializedName("Countries")
    ArrayList<Countries> countries;
    /**
     * Unlike the other keys, this one is lowercase "notifications", so a payload sending
     * "Notifications" leaves the array null.
     */
    @SerializedName("notifications")
    Notification[] notifications;
    @SerializedName("Centrals")
    Central[] centrals;
    @SerializedName("TestPriceEnabled")
    Boolean TestPriceEnabled = false;
    @SerializedName("CreditCardTestMode")
    Boolean CreditCardTestMode = false;
    @SerializedName("ReferalEnabled")
    Boolean ReferalEnabled = false;
    /**
     * This field and the five below have no annotation, so each binds to a JSON key of the same
     * name.
     */
    Boolean IsWalletEnable = false;
    Boolean EnableRawRequest = true;
    Boolean EnableProfileImageUpload = false;
    /**
     * Has no initializer, so it stays null when the key is missing. Both getters return that null.
     */
    Boolean ServiceBookingsAllowed;
    Integer SignalRMethodCallInterval = 30;
    Boolean UseWalletFirst = false;

    public Config() {
    }

    public Integer getSignalRMethodCallInterval() {
        // Non-positive or null values fall back to 30. For example, 0 gives 30, -4 gives 30 and 45
        // gives 45.
        return SignalRMethodCallInterval != null && SignalRMethodCallInterval > 0 ? SignalRMethodCallInterval : 30;
    }

    public void setSignalRMethodCallInterval(Integer signalRMethodCallInterval) {
        SignalRMethodCallInterval = signalRMethodCallInterval;
    }

    public Boolean getUseWalletFirst() {
        return UseWalletFirst != null ? UseWalletFirst : false;
    }

    public void setUseWalletFirst(Boolean useWalletFirst) {
        UseWalletFirst = useWalletFirst;
    }

    public Boolean getEnableRawRequest() {
        // Defaults to true when null, unlike the other flags here.
        return EnableRawRequest != null ? EnableRawRequest : true;
    }

    public void setEnableRawRequest(Boolean enableRawRequest) {
        EnableRawRequest = enableRawRequest;
    }

    public Boolean getEnableProfileImageUpload() {
        return EnableProfileImageUpload != null ? EnableProfileImageUpload : false;
    }

    public void setEnableProfileImageUpload(Boolean enableProfileImageUpload) {
        EnableProfileImageUpload = enableProfileImageUpload;
    }

    /**
     * getServiceBookingsAllowed and getServicesAvailable return the same field. A setter of either
     * pair changes what both getters see.
     */
    public Boolean getServiceBookingsAllowed() {
        return ServiceBookingsAllowed;
    }

    public void setServiceBookingsAllowed(Boolean serviceBookingsAllowed) {
        ServiceBookingsAllowed = serviceBookingsAllowed;
    }

    /**
     * Reads IsWalletEnable and treats null as false.
     */
    public Boolean getEnableWallet() {
        return IsWalletEnable != null ? IsWalletEnable : false;
    }

    public void setEnableWallet(Boolean isWalletEnable) {
        IsWalletEnable = isWalletEnable;
    }

    public Boolean getServicesAvailable() {
        return ServiceBookingsAllowed;
    }

    public void setServicesAvailable(Boolean servicesAvailable) {
        ServiceBookingsAllowed = servicesAvailable;
    }

    public ForceUpdate[] getForceUpdates() {
        return forceUpdates;
    }

    public void setForceUpdates(ForceUpdate[] forceUpdates) {
        this.forceUpdates = forceUpdates;
    }

    public Notification[] getNotifications() {
        return notifications;
    }

    public void setNotifications(Notification[] notifications) {
        this.notifications = notifications;
    }

    public Central[] getCentrals() {
        // Returns the array as parsed, or null if the key is missing. Callers must check before
        // they index into it.
        return centrals;
    }

    public void setCentrals(Central[] centrals) {
        this.centrals = centrals;
    }

    public boolean isTestPriceEnabled() {
        return TestPriceEnabled != null ? TestPriceEnabled : false;
    }

    public void setTestPriceEnabled(boolean testPriceEnabled) {
        TestPriceEnabled = testPriceEnabled;
    }

    public boolean isReferalEnabled() {
        return ReferalEnabled != null ? ReferalEnabled : false;
    }

    public void setReferalEnabled(boolean referalEnabled) {
        ReferalEnabled = referalEnabled;
    }

    public boolean isCreditCardTestMode() {
        return CreditCardTestMode != null ? CreditCardTestMode : false;
    }

    public void setCreditCardTestMode(boolean creditCardTestMode) {
        CreditCardTestMode = creditCardTestMode;
    }

    public ArrayList<Countries> getCountries() {
        return countries;
    }

    public void setCountries(ArrayList<Countries> countries) {
        this.countries = countries;
    }
}
