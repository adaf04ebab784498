package io.virtualapp.home.custom;

import app.data.prefs.Prefs;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import io.virtualapp.App;
import io.virtualapp.billing.GoogleBillingUtil;
import io.virtualapp.billing.OnGoogleBillingListener;
import io.virtualapp.fee.FeeKeys;
import io.virtualapp.helper.AnalyticsTracker;
import io.virtualapp.helper.ShortcutHelper;

import java.text.DecimalFormat;
import java.util.List;

public class GoogleBillingListener extends OnGoogleBillingListener {
    private static final String logTag = "MyGoogleBillingListener";
    private GoogleBillingUtil mGoogleBillingUtil;
    private GoogleCallback mGoogleCallback;
    private AnalyticsTracker mAnalyticsTracker;

    public GoogleBillingListener(GoogleBillingUtil bill, GoogleCallback cb) {
        mGoogleBillingUtil = bill;
        mGoogleCallback = cb;
        mAnalyticsTracker = AnalyticsTracker.getInstance(App.getApp().getApplicationContext());
    }

    @Override
    public void onAcknowledgePurchaseSuccess(boolean b) {
        super.onAcknowledgePurchaseSuccess(b);
        Log.w(logTag,"onAcknowledgePurchaseSuccess: ");
        if (mGoogleCallback != null) mGoogleCallback.onPurchaseAcknowledged();
    }

    @Override
    public void onBillingServiceDisconnected() {
        super.onBillingServiceDisconnected();
        Log.w(logTag,"onBillingServiceDisconnected: ");
    }

    @Override
    public void onConsumeSuccess(@NonNull String s, boolean b) {
        super.onConsumeSuccess(s, b);
        Log.w(logTag,"onConsumeSuccess: ");
    }

    @Override
    public void onError(@NonNull GoogleBillingUtil.GoogleBillingListenerTag googleBillingListenerTag, boolean b) {
        super.onError(googleBillingListenerTag, b);
        Log.w(logTag,googleBillingListenerTag.name() + "," + googleBillingListenerTag.tag);
    }

    @Override
    public void onFail(@NonNull GoogleBillingUtil.GoogleBillingListenerTag tag, int recode, boolean b) {
        super.onFail(tag, recode, b);
        Log.w(logTag,"onFail: " + tag + ",recode:" + recode);
        if (mGoogleCallback != null) mGoogleCallback.onPurchaseFailed(recode);
    }

    @Override
    public void onPurchaseSuccess(@NonNull List<Purchase> list, boolean b) {
        super.onPurchaseSuccess(list, b);
        recordPurchaseTime();
        Log.w(logTag,"onPurchaseSuccess: ");
    }

    /**
     * 记录购买时间
     */
    private void recordPurchaseTime() {
        Long installTime = Prefs.get("installTime",0L);
        String age = ShortcutHelper.formatDuration(System.currentTimeMillis() - installTime);
        mAnalyticsTracker.logEventWithParam("purchaseTime", age + "_Google_whatsaccount");
    }

    @Override
    public void onQuerySuccess(@NonNull String s, @NonNull List<SkuDetails> list, boolean b) {
        super.onQuerySuccess(s, list, b);
        if(list==null) return;
        if (s.equals("inapp")) return;

        new DecimalFormat("0.00");

        for (int i =0;i<list.size();i++) {
            switch (list.get(i).n()) {
                case "vip_virtual_gps":
                    break;
                case "vip_secret_zone":
                    break;
                case "vip_year":

                    double priceyear = list.get(i).l() / 1E06;
                    Prefs.put(FeeKeys.newYearFeeName,""+list.get(i).k());
                    Prefs.put(FeeKeys.yearFeeCodeKey,""+list.get(i).m());
                    Prefs.put(FeeKeys.yearFeeNumberKey,""+priceyear);
                    break;
                case "vip_month_one":

                    double pricemonth = list.get(i).l() / 1E06;
                    Prefs.put(FeeKeys.monthFeeName,""+list.get(i).k());
                    Prefs.put(FeeKeys.monthFeeCodeKey,""+list.get(i).m());
                    Prefs.put(FeeKeys.monthFeeNumberKey,""+pricemonth);
                    break;
            }
        }
    }

    @Override
    public void onSetupSuccess(boolean b) {
        super.onSetupSuccess(b);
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
