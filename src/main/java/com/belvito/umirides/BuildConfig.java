package com.belvito.umirides;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.belvito.kaptain";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "kaptainBooking";
    public static final int VERSION_CODE = 6;
    public static final String VERSION_NAME = "1.0";
    public static final String AI_API = "http://aiapi.booking.example/";
    public static final boolean showOnboarding = false;
}
