/*
 * Trial subscription screen: next starts a purchase of the SKU at position 1, while skip or back
 * closes it. initBilling registers this activity, wrapped in BillingCallbacks, as the billing
 * listener, and the BillingListener methods below handle the outcome. Success marks the app as VIP
 * in AppConfig, logs the event and closes; an error is only logged, leaving the screen open for
 * another attempt.
 */
package io.virtualapp.appstart;

import app.data.prefs.Prefs;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import io.virtualapp.R;
import io.virtualapp.abs.ui.VActivity;
import io.virtualapp.billing.GoogleBillingUtil;
import io.virtualapp.config.AppConfig;
import io.virtualapp.fee.FeeKeys;
import io.virtualapp.helper.AnalyticsTracker;
import io.virtualapp.home.custom.BillingCallbacks;

public class StartTrial extends VActivity implements BillingCallbacks.BillingListener {
    private GoogleBillingUtil billingUtil;
    private AnalyticsTracker tracker;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_trial);
        findViewById(R.id.btn_skip).setOnClickListener(view -> {
            finish();
        });
        // Runs before the next button gets its listener, so billingUtil is set when that click
        // handler runs.
        initBilling();
        findViewById(R.id.btn_next).setOnClickListener(view -> {
            // Uses index 1 from getSubsSkuByPosition; StartVip uses index 0.
            billingUtil.purchase(this, billingUtil.getSubsSkuByPosition(1));
            tracker = AnalyticsTracker.getInstance(this);
            tracker.logEventWithParam(AnalyticsTracker.payTrialButtonEvent, AnalyticsTracker.payTrialButtonEvent);
        });

        // Uses the stored monthly price, or a fixed default string when none is saved, to fill the
        // placeholder in the auto-renew notice.
        String price = Prefs.getString(FeeKeys.monthFeeName, "$4.99");
        String des = String.format(getContext().getString(R.string.cancel_auto_month), price);
        ((TextView) findViewById(R.id.tvMonthContent)).setText(des);
    }

    private void initBilling() {
        billingUtil = GoogleBillingUtil.getInstance().addOnGoogleBillingListener(this, new BillingCallbacks(GoogleBillingUtil.getInstance(), this));
    }


    @Override
    public void queryPurchases() {
        GoogleBillingUtil.getInstance().queryPurchases(this);
    }

    @Override
    public void onPurchaseSuccess() {
        AppConfig.getInstance().setVip(true);
        tracker = AnalyticsTracker.getInstance(this);
        tracker.logEventWithParam(AnalyticsTracker.payTrialSuccessEvent, AnalyticsTracker.payTrialSuccessEvent);
        finish();
    }
    @Override
    public void onPurchaseError(int errCode) {
        tracker = AnalyticsTracker.getInstance(this);
        tracker.logEventWithParam(AnalyticsTracker.payTrialFailedEvent, "errCode:" + errCode);
    }
}
