/*
 * Listens to billing events and mostly logs them. Acknowledge success, any failure and setup
 * success go to an optional GoogleCallback, which is null-checked each time. A purchase success
 * logs an analytics event with the time since install. A successful subscription query copies the
 * yearly and monthly prices into Prefs under FeeKeys, where other screens can read them.
 */
package io.virtualapp.home.custom;

import app.data.prefs.Prefs;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import io.virtualapp.App;
import io.virtualapp.billing.GoogleBillingUtil;
import io.virtualapp.billing.OnGoogleBillingListener;
import io.virtualapp.fee.FeeKeys;
import io.virtualapp.helper.AnalyticsTracker;
import io.virtualapp.helper.ShortcutHelper;

import java.util.List;

public class GoogleBillingListener extends OnGoogleBillingListener {
    private static final String logTag = "MyGoogleBillingListener";
    private GoogleBillingUtil mGoogleBillingUtil;
    private GoogleCallback mGoogleCallback;
    private AnalyticsTracker mAnalyticsTracker;

    public GoogleBillingListener(GoogleBillingUtil bill, GoogleCallback cb) {
        mGoogleBillingUtil = bill;
        mGoogleCallback = cb;
        // The tracker is fetched once with the application context and reused by
        // recordPurchaseTime.
        mAnalyticsTracker = AnalyticsTracker.getInstance(App.getApp().getApplicationContext());
    }

    @Override
    public void onAcknowledgePurchaseSuccess(boolean isSelf) {
        super.onAcknowledgePurchaseSuccess(isSelf);
        Log.w(logTag,"onAcknowledgePurchaseSuccess: ");
        // The callback may be null; then the event is only logged.
        if (mGoogleCallback != null) mGoogleCallback.onPurchaseAcknowledged();
    }

    @Override
    public void onBillingServiceDisconnected() {
        super.onBillingServiceDisconnected();
        Log.w(logTag,"onBillingServiceDisconnected: ");
    }

    @Override
    public void onConsumeSuccess(@NonNull String purchaseToken, boolean isSelf) {
        super.onConsumeSuccess(purchaseToken, isSelf);
        Log.w(logTag,"onConsumeSuccess: ");
    }

    @Override
    public void onError(@NonNull GoogleBillingUtil.GoogleBillingListenerTag tag, boolean isSelf) {
        super.onError(tag, isSelf);
        Log.w(logTag,tag.name() + "," + tag.tag);
    }

    @Override
    public void onFail(@NonNull GoogleBillingUtil.GoogleBillingListenerTag tag, int responseCode, boolean isSelf) {
        super.onFail(tag, responseCode, isSelf);
        Log.w(logTag,"onFail: " + tag + ",recode:" + responseCode);
        // Failures of any tag go to onPurchaseFailed, not just those from a purchase.
        if (mGoogleCallback != null) mGoogleCallback.onPurchaseFailed(responseCode);
    }

    @Override
    public void onPurchaseSuccess(@NonNull List<Purchase> list, boolean isSelf) {
        super.onPurchaseSuccess(list, isSelf);
        // Only the analytics event is recorded here; no callback is notified of the purchase.
        recordPurchaseTime();
        Log.w(logTag,"onPurchaseSuccess: ");
    }

    /**
     * 记录购买时间
     */
    private void recordPurchaseTime() {
        // If installTime was never stored it defaults to 0, so the duration becomes the whole
        // current epoch time.
        long installTime = Prefs.get("installTime",0L);
        String age = ShortcutHelper.formatDuration(System.currentTimeMillis() - installTime);
        // The event value is the formatted duration followed by a fixed suffix.
        mAnalyticsTracker.logEventWithParam("purchaseTime", age + "_Google_whatsaccount");
    }

    @Override
    public void onQuerySuccess(@NonNull String skuType, @NonNull List<SkuDetails> list, boolean isSelf) {
        super.onQuerySuccess(skuType, list, isSelf);
        // Guards against a null list despite the annotation.
        if(list==null) return;
        // Only subscription results are processed; in-app product results return early.
        if (skuType.equals(BillingClient.SkuType.INAPP)) return;

        for (int i =0;i<list.size();i++) {
            switch (list.get(i).getSku()) {
                // These two SKUs match but store nothing, so they are skipped like unknown SKUs.
                case "vip_virtual_gps":
                    break;
                case "vip_secret_zone":
                    break;
                case "vip_year":

                    // Micros are divided by one million, for example 4990000 micros gives 4.99,
                    // which is stored as the string "4.99".
                    double priceyear = list.get(i).getPriceAmountMicros() / 1E06;
                    // Stores the display price, currency code and numeric amount under the year
                    // keys, overwriting any earlier query's values.
                    Prefs.put(FeeKeys.newYearFeeName,""+list.get(i).getPrice());
                    Prefs.put(FeeKeys.yearFeeCodeKey,""+list.get(i).getPriceCurrencyCode());
                    Prefs.put(FeeKeys.yearFeeNumberKey,""+priceyear);
                    break;
                case "vip_month_one":

                    // Same conversion for the monthly SKU, for example 990000 micros gives 0.99.
                    double pricemonth = list.get(i).getPriceAmountMicros() / 1E06;
                    Prefs.put(FeeKeys.monthFeeName,""+list.get(i).getPrice());
                    Prefs.put(FeeKeys.monthFeeCodeKey,""+list.get(i).getPriceCurrencyCode());
                    Prefs.put(FeeKeys.monthFeeNumberKey,""+pricemonth);
                    break;
            }
        }
    }

    @Override
    public void onSetupSuccess(boolean isSelf) {
        super.onSetupSuccess(isSelf);
        Log.w(logTag,"onSetupSuccess: google pay init success");
        if (mGoogleCallback != null) {
            mGoogleCallback.onBillingReady();
        }
    }

    public interface GoogleCallback{
        void onPurchaseAcknowledged();
        void onPurchaseFailed(int errCode);
        void onBillingReady();
    }
}
