package com.cynevik.connect;

/**
 * Build constants for the {@code direct} flavor.
 *
 * <p>{@link #ADS_ENABLED} gates the Tapsell initialization
 * ({@link TapsellInitializer#initialize}) and the rewarded ads.
 */
public final class BuildConfig {
    public static final boolean ADS_ENABLED = true;
    public static final String FLAVOR = "direct";
    public static final String APPLICATION_ID = "com.cynevik.connect";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 7;
    public static final String VERSION_NAME = "2.0.2";
}
