package com.belvito.umirides.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of a customer as the Customers endpoints return it; also stored in preferences as the
 * signed-in customer.
 */
public class Customer {

    @SerializedName("Id")
    int id;
    @SerializedName("Name")
    String name;
    @SerializedName("MobileNumber")
    String mobileNumber;
    @SerializedName("EmailAddress")
    String emailAddress;
    /**
     * Null while the customer has not chosen one; values are those of Constant.gender.
     */
    @SerializedName("Gender")
    Integer gender;
    /**
     * 2 means the customer is blocked.
     */
    @SerializedName("Status")
    int status;
    /**
     * 0 or null while unset; 1 English, 2 Norwegian.
     */
    @SerializedName("Language")
    Integer language;
    @SerializedName("ReferralCode")
    String referralCode;
    /**
     * Whether the referral code given at registration was accepted.
     */
    @SerializedName("CorrectReferralCode")
    Boolean correctReferralCode;
    /**
     * Path of the profile image, relative to the base url.
     */
    @SerializedName("UserImg")
    String userImg;
    @SerializedName("IsVoiceVerified")
    boolean voiceVerified;
    @SerializedName("PolicyAgreements")
    ArrayList<PrivacyPolicyConsentModel> policyAgreements;

    public Customer() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public int getStatus() {
        return status;
    }

    public Integer getLanguage() {
        return language;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public Boolean getCorrectReferralCode() {
        return correctReferralCode;
    }

    public String getUserImg() {
        return userImg;
    }

    public boolean isVoiceVerified() {
        return voiceVerified;
    }

    public ArrayList<PrivacyPolicyConsentModel> getPolicyAgreements() {
        return policyAgreements;
    }

    public void setPolicyAgreements(ArrayList<PrivacyPolicyConsentModel> policyAgreements) {
        this.policyAgreements = policyAgreements;
    }
}
