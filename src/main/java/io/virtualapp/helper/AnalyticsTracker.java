/*
 * Sends app events to Firebase Analytics through one shared tracker. getInstance builds the
 * tracker on first use, which also tags the user with a FLAVOR property, and later calls return
 * that same tracker. The public static strings hold the event names and name prefixes that callers
 * pass in. logEventWithParam cleans its key and uses it as both the event name and the parameter
 * name, while logEvent sends its name as given with no parameters.
 */
package io.virtualapp.helper;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.blankj.utilcode.util.RegexUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {

    public static boolean analyticsEnabled = true;
    public static String payVipButtonEvent = "pay_vip_btn";
    public static String payVipSuccessEvent = "pay_vip_success";
    public static String payVipFailedEvent = "pay_vip_failed";
    private static AnalyticsTracker instance;

    public static String exitToUrlEvent = "exit_to_url";
    public static String modifyLocationEvent = "modify_location";
    public static String secretZoneEvent = "secret_zone";
    public static String appGiftEvent = "app_gift";
    public static String mainCloneEvent = "main_clone";
    public static String removeAdsEvent = "remove_ads";
    public static String appLockEvent = "app_lock";
    public static String appMenuEvent = "app_menu";

    public static String aboutUsEvent = "about_us";
    public static String appRatingEvent = "app_rating";
    public static String speedUpEvent = "seep_up";

    /**
     * Values ending in an underscore are prefixes, not whole event names; text appended to them is
     * rewritten by sanitizeKey only when the result goes through logEventWithParam.
     */
    public static String installPrefix = "install_";
    public static String esAppPrefix = "es_app_";

    public static String openPrefix = "open_";
    public static String shortcutPrefix = "shortcut_";
    public static String deletePrefix = "del_";
    public static String introductionEvent = "introduction";

    public static String virtualGpsEvent = "VirtualGPS";

    public static String payPageEvent = "pay_page";
    public static String parallelPayFreeEvent = "parallel_pay_free";
    public static String parallelPayNowEvent = "parallel_pay_now";
    public static String parallelPayCloseEvent = "parallel_pay_close";
    public static String parallelPaySuccessEvent = "parallel_pay_success";
    public static String parallelPayFailedEvent = "parallel_pay_failed";

    public static String payTrialButtonEvent = "pay_trial_btn";
    public static String payTrialSuccessEvent = "pay_trial_success";
    public static String payTrialFailedEvent = "pay_trial_failed";

    public static String payRewardButtonEvent = "pay_reward_btn";
    public static String payFailedEvent = "pay_failed";

    public static String updateButtonEvent = "update_btn";
    public static String payButtonEvent = "pay_btn";
    public static String paySuccessEvent = "pay_success";

    public static String multiInstanceVipPrefix = "multi_ins_vip_";

    public static String vipDialogEvent = "vip_dialog";
    public static String vipDialogConfirmEvent = "vip_dialog_confirm";
    public static String vipDialogCancelEvent = "vip_dialog_cancel";

    public static String guideDialogEvent = "guide_dialog";
    public static String guideDialogConfirmEvent = "guide_dialog_confirm";
    public static String guideDialogCancelEvent = "guide_dialog_cancel";

    public static String bit64DialogEvent = "bit_64_dialog";
    public static String bit64InstallEvent = "bit_64_install";

    private final FirebaseAnalytics analytics;
    private final Context context;

    /**
     * The user property is set once, when the single instance is first built. FirebaseAnalytics
     * and the tracker keep the application context, not the caller's.
     */
    private AnalyticsTracker(Context context) {
        analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        analytics.setUserProperty("FLAVOR", "Google_whatsaccount");
        this.context = context.getApplicationContext();
    }

    /**
     * Replaces every character outside ASCII letters, digits and underscore with one underscore
     * each, so the length is kept: "open_com.example.app" becomes "open_com_example_app". Nothing
     * is trimmed or shortened.
     */
    private String sanitizeKey(String key) {
        return RegexUtils.getReplaceAll(key, "[^a-zA-Z0-9_]", "_");
    }

    /**
     * The cleaned key serves as both the event name and the single parameter name, with value as
     * that parameter's value: logging "del_a.b" with "x" sends event "del_a_b" carrying del_a_b =
     * "x".
     */
    public void logEventWithParam(String key, String value) {
        Bundle bundle = new Bundle();
        key = sanitizeKey(key);
        Log.w("firebase_key", key);
        bundle.putString(key, value);
        analytics.logEvent(key, bundle);
    }

    /**
     * Sends the name unchanged and with no parameters, so unlike logEventWithParam a name
     * containing dots or spaces is not rewritten here.
     */
    public void logEvent(String event) {
        analytics.logEvent(event, null);
    }

    /**
     * Only the first call's context is used. The null check outside the lock skips locking once
     * the tracker exists, and the second check inside the lock stops two first callers from each
     * building one.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker(context);
                }
            }
        }

        return instance;
    }
}
