package com.belvito.umirides.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one entry of the config's ForceUpdates: the newest app version for a device type,
 * whether an older app must update, and where to get the update.
 */
public class ForceUpdate {

    /**
     * "Android" or another device type.
     */
    @SerializedName("Device")
    String device;
    /**
     * The newest version code; an app with a lower BuildConfig.VERSION_CODE is out of date.
     */
    @SerializedName("Version")
    int version;
    /**
     * True when an out-of-date app may not be used until it is updated.
     */
    @SerializedName("IsForceUpdate")
    boolean forceUpdate;
    @SerializedName("Url")
    String url;

    public ForceUpdate() {
    }

    public String getDevice() {
        return device;
    }

    public int getVersion() {
        return version;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getUrl() {
        return url;
    }
}
