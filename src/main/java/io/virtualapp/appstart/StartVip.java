/*
 * Subscription screen that leads into StartTrial when declined. Next buys the SKU at position 0;
 * skip and back both start StartTrial and close this screen, so a user who passes on this offer
 * sees the trial offer next. Billing results arrive through the same BillingListener methods
 * StartTrial uses, logged under this screen's own analytics events. The notice shows the price
 * stored under newYearFeeName.
 */
package io.virtualapp.appstart;

import app.data.prefs.Prefs;

import android.content.Context;
import android.content.Intent;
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

public class StartVip extends VActivity implements BillingCallbacks.BillingListener {
    private GoogleBillingUtil billingUtil;
    private AnalyticsTracker tracker;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes this activity; StartTrial is started right after,
        // so back replaces this screen with the trial offer.
        startActivity(new Intent(this, StartTrial.class));
        finish();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_vip);
        findViewById(R.id.btn_skip).setOnClickListener(view -> {
            Intent intent = new Intent(this, StartTrial.class);
            startActivity(intent);
            finish();
        });
        initBilling();
        findViewById(R.id.btn_next).setOnClickListener(view -> {
            // Uses index 0 from getSubsSkuByPosition; StartTrial uses index 1.
            billingUtil.purchase(this, billingUtil.getSubsSkuByPosition(0));
            tracker = AnalyticsTracker.getInstance(this);
            tracker.logEventWithParam(AnalyticsTracker.payVipButtonEvent, AnalyticsTracker.payVipButtonEvent);
        });

        // Falls back to a fixed default when no stored value exists, then fills the placeholder in
        // the cancel_auto_year string.
        String price = Prefs.getString(FeeKeys.newYearFeeName, "$49.99");
        String des = String.format(getContext().getString(R.string.cancel_auto_year), price);
        ((TextView) findViewById(R.id.tvYearContent)).setText(des);
    }

    private void initBilling() {
        billingUtil = GoogleBillingUtil.getInstance().addOnGoogleBillingListener(this, new BillingCallbacks(GoogleBillingUtil.getInstance(), this));
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
     * Activity.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, StartVip.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    public void queryPurchases() {
        GoogleBillingUtil.getInstance().queryPurchases(this);
    }

    @Override
    public void onPurchaseSuccess() {
        // The VIP flag is set before finishing, so any screen shown next can read it from
        // AppConfig.
        AppConfig.getInstance().setVip(true);
        tracker = AnalyticsTracker.getInstance(this);
        tracker.logEventWithParam(AnalyticsTracker.payVipSuccessEvent, AnalyticsTracker.payVipSuccessEvent);
        finish();
    }
    @Override
    public void onPurchaseError(int errCode) {
        tracker = AnalyticsTracker.getInstance(this);
        tracker.logEventWithParam(AnalyticsTracker.payVipFailedEvent, "errCode:" + errCode);
    }
}
