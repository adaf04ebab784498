/*
 * Holds fixed build constants, a device identifier and an expiry check. DEVICE_ID is computed once
 * when the class loads. isBeforeExpiry compares the current clock with a fixed instant in epoch
 * millis, and because DEBUG_MODE is false the clock always decides the result.
 */
package com.game.virtual.controller;

import com.blankj.utilcode.util.DeviceUtils;

public class LicenseChecker {
    public static final long EXPIRY_TIME_MILLIS = 1574155019000L;
    public static final String DEVICE_ID = buildDeviceId();
    public static final String CURRENCY = "USD";

    public static final int BUILD_NUMBER = 21;
    public static final int VERSION_CODE = 21;
    private static final boolean DEBUG_MODE = false;
    private static LicenseChecker instance;

    /**
     * Joins the MAC address and the unique device id; if that throws, it joins the unique device
     * id and the Android ID instead.
     */
    private static String buildDeviceId() {
        try {
            return DeviceUtils.getMacAddress() + DeviceUtils.getUniqueDeviceId();
        } catch (Exception e) {
            return DeviceUtils.getUniqueDeviceId() + DeviceUtils.getAndroidID();
        }
    }

    public static LicenseChecker getInstance() {
        if (instance == null) {
            synchronized (LicenseChecker.class) {
                if (instance == null) {
                    instance = new LicenseChecker();
                }
            }
        }
        return instance;
    }

    public boolean isBeforeExpiry() {
        if (DEBUG_MODE) {
            return true;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Returns true up to and including the exact expiry instant; one millisecond later the
        // difference is -1 and the result is false.
        return ((EXPIRY_TIME_MILLIS - currentTimeMillis) >= 0);
    }
}
