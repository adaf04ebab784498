/*
 * Subscription purchase screen offering an annual and a monthly plan. onCreate registers the
 * activity with the shared GoogleBillingUtil, then fills the feature texts and the two prices read
 * from Prefs, which fall back to literal defaults when nothing is stored. Tapping a plan row flips
 * the radio buttons and the annualSelected flag and rewrites the subscription and auto-cancel
 * notes for that price. The upgrade button logs the shown fee and buys subscription SKU position 0
 * for annual or 1 for monthly. Billing callbacks set or clear the VIP flag in AppConfig and log
 * analytics events.
 */
package io.virtualapp.home.custom;

import app.data.prefs.Prefs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.BarUtils;

import io.virtualapp.R;
import io.virtualapp.abs.ui.VActivity;
import io.virtualapp.billing.GoogleBillingUtil;
import io.virtualapp.config.AppConfig;
import io.virtualapp.fee.FeeKeys;
import io.virtualapp.helper.AnalyticsTracker;

public class FeatureUpgradeActivity extends VActivity implements  GoogleBillingListener.GoogleCallback{

    private GoogleBillingUtil billingUtil;
    private AnalyticsTracker tracker;
    private TextView annualFeeView;
    private TextView monthlyFeeView;
    private RadioButton annualRadio;
    private RadioButton monthlyRadio;
    /**
     * Starts true to match the annual notes written in initViews. It is kept in step with the
     * radio buttons only through setAnnualSelected.
     */
    private boolean annualSelected = true;
    private String annualPrice;
    private String monthlyPrice;

    private TextView cancelAutoView;
    private TextView subscriptionView;

    private void initBilling() {
        // The activity is passed both directly and inside the listener wrapper, and the returned
        // util is kept for the purchase calls.
        billingUtil = GoogleBillingUtil.getInstance().addOnGoogleBillingListener(this, new GoogleBillingListener(GoogleBillingUtil.getInstance(), this));
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        TextView tvMulti = findViewById(R.id.tv_multi);
        TextView tvAdsFree = findViewById(R.id.tv_ads_free);
        TextView tvModify = findViewById(R.id.tv_modify);
        TextView tvShortcut = findViewById(R.id.tv_shortcut);
        TextView tvMessage = findViewById(R.id.tv_message);
        subscriptionView = findViewById(R.id.Monthly_subscription);
        cancelAutoView =  findViewById(R.id.cancel_automatically);

        tvMulti.setText(getString(R.string.pay_nav_feature0_title) + "\n" +
                getString(R.string.pay_nav_feature0_content));
        tvAdsFree.setText(getString(R.string.pay_nav_feature1_title) + "\n" +
                getString(R.string.pay_nav_feature1_content));
        tvModify.setText(getString(R.string.pay_nav_feature2_title) + "\n" +
                getString(R.string.pay_nav_feature2_content));

        tvShortcut.setText(getString(R.string.pay_nav_feature5_title) + "\n" +
                getString(R.string.pay_nav_feature5_content));

        tvMessage.setText(getString(R.string.pay_nav_feature6_title) + "\n" +
                getString(R.string.pay_nav_feature6_content));
        Toolbar toolbar = findViewById(R.id.toolbar);
        Button btnUpdate = findViewById(R.id.btnUpdate);
        LinearLayout annualOption = findViewById(R.id.ll_radio1);
        LinearLayout monthlyOption = findViewById(R.id.ll_radio2);
        annualRadio = findViewById(R.id.radio1);
        monthlyRadio = findViewById(R.id.radio2);


        annualFeeView = findViewById(R.id.tv_annual_fee);
        monthlyFeeView = findViewById(R.id.tv_monthly_fee);

        // Stored price strings, with the literals used when Prefs holds no value.
        monthlyPrice = Prefs.getString(FeeKeys.monthFeeName, "$4.99");
        annualPrice = Prefs.getString(FeeKeys.newYearFeeName, "$49.99");

        // Each format is filled with a price string through String.format.
        String monthPriceFormat = getContext().getString(R.string.pay_nav_month_price);
        String yearPriceFormat = getContext().getString(R.string.pay_nav_year_price);

        monthlyFeeView.setText(String.format(monthPriceFormat, monthlyPrice));
        annualFeeView.setText(String.format(yearPriceFormat, annualPrice));



        // The first notes describe the annual plan because annualSelected starts true.
        final String yearSubscriptionFormat = getContext().getString(R.string.Year_subscription);
        subscriptionView.setText(String.format(yearSubscriptionFormat, annualPrice));

        final String cancelAutoYearFormat = getContext().getString(R.string.cancel_auto_year);
        cancelAutoView.setText(String.format(cancelAutoYearFormat, annualPrice));

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (null != supportActionBar) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        annualOption.setOnClickListener((View v) -> {
            setAnnualSelected(true);

            subscriptionView.setText(String.format(yearSubscriptionFormat, annualPrice));

            cancelAutoView.setText(String.format(cancelAutoYearFormat, annualPrice));

        });

        monthlyOption.setOnClickListener((View v) -> {
            setAnnualSelected(false);

            // The monthly formats are looked up on each tap, while the annual ones are captured
            // once above and reused.
            final String monthSubscriptionFormat = getContext().getString(R.string.Monthly_subscription);
            subscriptionView.setText(String.format(monthSubscriptionFormat, monthlyPrice));

            final String cancelAutoMonthFormat = getContext().getString(R.string.cancel_auto_month);
            cancelAutoView.setText(String.format(cancelAutoMonthFormat, monthlyPrice));
        });



        btnUpdate.setOnClickListener(v -> {
            // Logs the fee text as displayed, not the raw price string.
            tracker.logEventWithParam(AnalyticsTracker.payButtonEvent, (annualSelected ? annualFeeView : monthlyFeeView).getText().toString());
            // Position 0 buys the annual plan and 1 the monthly one, so the SKU order inside
            // GoogleBillingUtil must match.
            billingUtil.purchaseSubs(this, billingUtil.getSubsSkuByPosition(annualSelected ? 0 : 1));
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views. Billing is registered first so
        // billingUtil exists before any button tap.
        setContentView(R.layout.activity_feature_upgrade);
        initBilling();
        tracker = AnalyticsTracker.getInstance(this);
        initViews();
        BarUtils.setStatusBarColor(this,
                ContextCompat.getColor(this, R.color.colorPrimary));

        tracker.logEventWithParam(AnalyticsTracker.payPageEvent, AnalyticsTracker.payPageEvent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * 查询google支付是否还为VIP
     **/
    @Override
    public void onBillingReady() {
        // Clears VIP only when the subscription count is zero; a nonzero count leaves the flag as
        // it was.
        if (GoogleBillingUtil.getInstance().querySubsPurchaseCount(this) == 0) {
            AppConfig.getInstance().setVip(false);
        }
    }
    private void setAnnualSelected(boolean selected) {
        annualRadio.setChecked(selected);
        monthlyRadio.setChecked(!selected);
        annualSelected = selected;
    }
    @Override
    public void onPurchaseAcknowledged() {
        // Grants VIP, logs success, then closes the screen.
        AppConfig.getInstance().setVip(true);
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(this);
        tracker.logEventWithParam(AnalyticsTracker.paySuccessEvent, AnalyticsTracker.paySuccessEvent);
        finish();
    }

    @Override
    public void onPurchaseFailed(int errCode) {
        // Only logs the code as "errCode:<n>"; the VIP flag and the screen are left unchanged.
        AnalyticsTracker.getInstance(this).logEventWithParam(AnalyticsTracker.payFailedEvent, "errCode:" + errCode);
    }
}
