/*
 * Describes one selectable car type: id, name, icons, service and trip type ids, display position
 * and a checked flag for selection. Gson fills the annotated fields from their keys, and @Keep
 * stops code shrinking from removing or renaming the class, which reflection-based mapping relies
 * on. The convenience constructors set only the id, or the id and the name.
 */
package com.belvito.umirides.model;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class CarType implements Serializable {

    @SerializedName("Id")
    Integer id;
    @SerializedName("ServiceTypeId")
    Integer serviceTypeId;
    @SerializedName("TripTypeId")
    Integer tripTypeId;

    /**
     * Returns a Boolean. setChecked(null) is accepted, and unboxing that null later throws
     * NullPointerException.
     */
    public Boolean getChecked() {
        return isChecked;
    }

    public void setChecked(Boolean checked) {
        isChecked = checked;
    }

    @SerializedName("Name")
    String name;
    @SerializedName("Icon")
    String icon;

    public String getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(String selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    @SerializedName("SelectedIcon")
    String selectedIcon;
    @SerializedName("PriceCarType")
    Integer PriceCarType;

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

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    @SerializedName("Position")
    Integer position;

    /**
     * Starts false through this initializer, which runs because Gson can use the no-argument
     * constructor. It has no annotation, so only a JSON key spelled isChecked replaces it.
     */
    Boolean isChecked = false;

    /**
     * A primitive, so a car type without this key reads 0.
     */
    @SerializedName("AnimationTypeId")
    int AnimationTypeId;

    public CarType() {
    }

    /**
     * The int argument is boxed into the Integer id, and every other wrapper field except
     * isChecked stays null.
     */
    public CarType(int id) {
        this.id = id;
    }

    public CarType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getPriceCarType() {
        return PriceCarType;
    }

    public void setPriceCarType(Integer priceCarType) {
        this.PriceCarType = priceCarType;
    }

    public int getAnimationTypeId() {
        return AnimationTypeId;
    }

    public void setAnimationTypeId(int animationTypeId) {
        AnimationTypeId = animationTypeId;
    }

    /**
     * The text form is the name alone, or empty without one. Anything that prints a CarType shows
     * only its name, so two types with the same name look identical.
     */
    @NonNull
    @Override
    public String toString() {
        return name != null ? name : "";
    }
}
