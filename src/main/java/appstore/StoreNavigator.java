/*
 * Routes store navigation: while AppConfig reports isBeforeDeadline, each method opens a market
 * details page for the app's own package through AppStoreUtils; otherwise it opens a web link. The
 * methods differ only in which link they use after that point.
 */
package appstore;

import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;

import io.virtualapp.config.AppConfig;

public class StoreNavigator {
    public static void launchStore() {
        if (AppConfig.getInstance().isBeforeDeadline()) {
            AppStoreUtils.launchMarketForPackage(AppUtils.getAppPackageName());
        } else {
            // When storeUrl is empty, the fixed page in openGooglePlay is used instead.
            if (TextUtils.isEmpty(AppConfig.getInstance().storeUrl)) {
                AppStoreUtils.openGooglePlay();
            } else {
                LogUtils.w("打开GP的链接: " + AppConfig.getInstance().storeUrl);
                AppStoreUtils.openUrl(AppConfig.getInstance().storeUrl);
            }
        }
    }

    public static void launchDefaultStore() {
        if (AppConfig.getInstance().isBeforeDeadline()) {
            AppStoreUtils.launchMarketForPackage(AppUtils.getAppPackageName());
        } else {
            AppStoreUtils.openGooglePlay();
        }
    }

    /**
     * Before the deadline, the given link is ignored and the app's own details page opens.
     */
    public static void launchStoreLink(String link) {
        if (AppConfig.getInstance().isBeforeDeadline()) {
            AppStoreUtils.launchMarketForPackage(AppUtils.getAppPackageName());
        } else {
            LogUtils.w("打开商店的链接: " + link);
            AppStoreUtils.openUrl(link);
        }
    }
}
