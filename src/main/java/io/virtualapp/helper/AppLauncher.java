package io.virtualapp.helper;

import com.blankj.utilcode.util.AppUtils;

import appstore.AppStoreUtils;

/**
 * Starts real (not cloned) packages of the device.
 */
public class AppLauncher {

    public static void launchApp(String packageName) {
        AppUtils.launchApp(packageName);
    }

    public static void openStore(String packageName) {
        AppStoreUtils.openMarketDetails(packageName);
    }
}
