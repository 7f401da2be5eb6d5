/*
 * Holds one notification message read by Gson from JSON: its id, type, device, language, title,
 * description, button text and URL. equals and hashCode are built over the same fields. Equal
 * notifications therefore hash alike and count as one in a HashSet or as one HashMap key.
 */
package com.belvito.umirides.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Notification {
    /**
     * A boxed Integer, so equals compares it by value through Objects.equals and never by
     * reference.
     */
    @SerializedName("Id")
    Integer Id;
    @SerializedName("Type")
    String Type;
    @SerializedName("Device")
    String Device;
    @SerializedName("Language")
    String Language;
    @SerializedName("Title")
    String Title;
    @SerializedName("Description")
    String Description;
    @SerializedName("ButtonText")
    String ButtonText;
    @SerializedName("Url")
    String Url;
    public Notification() {

    }

    public Integer getId() {
        return Id;
    }

    public void setId(Integer id) {
        Id = id;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getDevice() {
        return Device;
    }

    public void setDevice(String device) {
        Device = device;
    }

    public String getLanguage() {
        return Language;
    }

    public void setLanguage(String language) {
        Language = language;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getButtonText() {
        return ButtonText;
    }

    public void setButtonText(String buttonText) {
        ButtonText = buttonText;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }
    /**
     * Two notifications are equal only when all eight fields match. Objects.equals treats two null
     * fields as equal. hashCode below uses the same eight fields.
     */
    @Override
    public boolean equals(Object obj) {
        Notification notification = (Notification)obj;
        // Objects.equals calls Integer.equals for Id, so two ids of 1000 built as separate objects
        // still match. The check stops at the first field that differs.
        return Objects.equals(this.Id, notification.Id) && Objects.equals(this.Title, notification.Title)
                && Objects.equals(this.Type, notification.Type) && Objects.equals(this.Device, notification.Device) && Objects.equals(this.Language, notification.Language)
                && Objects.equals(this.Description, notification.Description) && Objects.equals(this.ButtonText, notification.ButtonText) && Objects.equals(this.Url, notification.Url);
    }

    @Override
    public int hashCode() {
        // Objects.hash puts the eight values in an array and combines them with Arrays.hashCode. A
        // null field adds 0, and the order of the arguments changes the result but not the
        // agreement with equals.
        return Objects.hash(Id, Title, Type, Device, Language, Description, ButtonText, Url);
    }
}
