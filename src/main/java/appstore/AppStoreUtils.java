package appstore;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.Utils;

import io.virtualapp.App;

import java.util.List;

public class AppStoreUtils {
    /**
     * Store package that resolveStoreIntent treats as the own store when it appears among the
     * handlers of a market link; it is a fixed value, not the running app's package name.
     */
    private final static String SELF_PACKAGE = "com.example.dualspace";
    public static final String OPPO_MARKET_PACKAGE = "com.oppo.market";
    public static final String OPPO_MARKET_ACTIVITY = "a.a.a.aoz";

    private static final String TAG="AppStoreUtils";

    /**
     * The constructor throws so the class can be used only through its static methods, even when
     * it is called by reflection.
     */
    private AppStoreUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * The details page of the running app, with preferSelf false: the first system store in the
     * handler list wins, and otherwise the first handler does.
     */
    public static Intent getSelfStoreIntent() {
        return resolveStoreIntent(Utils.getApp().getPackageName(), false);
    }

    /**
     * With preferSelf true, the SELF_PACKAGE store wins whenever it handles the link, and a system
     * store is only the fallback.
     */
    public static Intent getSelfStoreIntentPreferring(boolean preferSelf) {
        return resolveStoreIntent(Utils.getApp().getPackageName(), preferSelf);
    }

    public static Intent getStoreIntent(String packageName) {
        return resolveStoreIntent(packageName, false);
    }

    public static void openGooglePlay(){
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context
        // rather than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.dualspace"));
        try {
            Utils.getApp().startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW for it; if nothing can handle it, the
     * failure only ends up in the log.
     */
    public static void openUrl(String url){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        try {
            Utils.getApp().startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * No store package is set, so the system routes the market link to any handler of its choice.
     */
    public static void openMarketDetails(String packageName) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtils.startActivity(intent);
    }

    /**
     * getStoreIntent returns null when no store resolves; anything startActivity throws is logged
     * and swallowed, so the caller gets no failure signal.
     */
    public static void startStoreIntent(String packageName){
        Intent intent = getStoreIntent(packageName);
        try {
            Utils.getApp().startActivity(intent);
        } catch ( Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Addresses the store component explicitly; a zero count means that component is absent, and
     * the null result lets resolveStoreIntent fall through to its next choice.
     */
    public static Intent getOppoMarketIntent(String packageName) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setClassName(OPPO_MARKET_PACKAGE, OPPO_MARKET_ACTIVITY);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int count = countActivities(intent);
        if (count > 0) {
            return intent;
        }
        return null;
    }

    /**
     * Uses the same probe as getOppoMarketIntent, but this store takes an http detail URL with the
     * package as appId instead of a market link.
     */
    private static Intent getSamsungAppsIntent(String packageName) {
        Intent intent = new Intent();
        intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
        intent.setData(Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int count = countActivities(intent);
        if (count > 0) {
            return intent;
        }
        return null;
    }

    /**
     * getOwnMarketIntent only checks that some handler exists for a market link, and its intent is
     * reused here with the data replaced by the requested package. False means no handler was
     * found; true is returned even when the start throws and is logged.
     */
    public static boolean launchMarketForPackage(String packageName) {
        Intent intent = getOwnMarketIntent();
        if (intent == null) {
            return false;
        }
        intent.setData(Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Utils.getApp().startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return true;
    }

    /**
     * Probes with the running app's own package name and returns null when nothing handles market
     * links.
     */
    private static Intent getOwnMarketIntent() {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://details?id=" + Utils.getApp().getPackageName()));
        int count = countActivities(intent);
        if (count > 0) {
            return intent;
        }
        return null;
    }

    /**
     * Null or empty names return false before any lookup; an absent package makes getPackageInfo
     * throw NameNotFoundException, which leaves packageInfo null and yields false.
     */
    public static boolean isAppInstalled(String packageName) {
        if (packageName == null || packageName.isEmpty())
            return false;

        PackageInfo packageInfo = null;
        try {
            packageInfo = App.getApp().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    public static Intent resolveStoreIntent(String packageName, boolean preferSelf) {
        // Vendor stores are tried in this order, each only on its matching ROM and only if its
        // component resolves; the first one found is returned.
        if (RomUtils.isOppo()) {
            Intent intent = getOppoMarketIntent(packageName);
            if (intent != null) {
                return intent;
            }
        }
        if (RomUtils.isSamsung()) {
            Intent intent = getSamsungAppsIntent(packageName);
            if (intent != null) {
                return intent;
            }
        }
        if (RomUtils.isLeeco()) {
            Intent intent = getLeEcoIntent(packageName);
            if (intent != null) {
                return intent;
            }
        }

        //这是所有安卓都一样的入口，不止Google Play，其他的商店也实现了
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // MATCH_DEFAULT_ONLY keeps only activities that accept the DEFAULT category, the same set
        // an implicit startActivity with this intent would choose from.
        final List<ResolveInfo> infoList = Utils.getApp().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infoList == null || infoList.size() == 0) {
            Log.e(TAG, "No app store!");
            return null;
        } else {
            Intent selfStoreIntent = null;
            String systemStore = null;
            // Every branch changes the same intent object, so a later setPackage overrides the
            // self package. For example, with handlers [S, self, T] where S and T are system apps,
            // preferSelf false returns S at once, while preferSelf true records S, skips T and
            // returns the self intent after the loop.
            for (ResolveInfo info : infoList) {
                String storePackage = info.activityInfo.packageName;
                if (SELF_PACKAGE.equals(storePackage)) {
                    intent.setPackage(SELF_PACKAGE);
                    selfStoreIntent = intent;
                } else {
                    if (isSystemApp(storePackage)) {
                        // Preferring the own store, the first system store is only kept as the
                        // fallback while the rest of the list is searched.
                        if (preferSelf) {
                            if (systemStore == null) systemStore = storePackage;
                            continue;
                        }
                        //如果是系统应用，则设置为此包名，然后返回
                        intent.setPackage(storePackage);
                        return intent;
                    }
                }
            }
            // If preferSelf is true but the own store is absent, the first system store seen is
            // used. With preferSelf false, systemStore stays null, so the first handler wins:
            // [self, N] with N a non-system app gives self.
            if(preferSelf&&selfStoreIntent!=null){
                return selfStoreIntent;
            }else{
                //如果非系统应用，则设置为第一个
                intent.setPackage(systemStore != null ? systemStore : infoList.get(0).activityInfo.packageName);
                return intent;
            }
        }
    }

    /**
     * Empty names and missing packages count as non-system; otherwise the result is the
     * FLAG_SYSTEM bit of the installed ApplicationInfo.
     */
    private static boolean isSystemApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            PackageManager packageManager = Utils.getApp().getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            return appInfo!=null&&(appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Counts the activities that could handle the intent; callers treat zero as the store being
     * absent.
     */
    private static int countActivities(Intent intent) {
        return Utils.getApp().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size();
    }

    /**
     * This store gets the package as an extra together with a custom action, rather than through a
     * details URI; it returns null when absent, like the other probes.
     */
    private static Intent getLeEcoIntent(String packageName) {
        Intent intent = new Intent();
        intent.setClassName("com.letv.app.appstore", "com.letv.app.appstore.appmodule.details.DetailsActivity");
        intent.setAction("com.letv.app.appstore.appdetailactivity");
        intent.putExtra("packageName", packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int count = countActivities(intent);
        if (count > 0) {
            return intent;
        }
        return null;
    }

    /**
     * An empty packageName returns without starting anything, and an empty storePackageName leaves
     * the choice of handler to the system; any exception is printed, not thrown.
     */
    public static void openMarketPage(String packageName, String storePackageName) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(storePackageName)) {
                intent.setPackage(storePackageName);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityUtils.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
