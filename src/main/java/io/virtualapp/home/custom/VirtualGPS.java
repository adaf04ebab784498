/*
 * Screen for the virtual GPS feature, offering either a paid upgrade or ad-based access. A
 * ViewPager shows a single ModifyLocationFragment. The upgrade button sets up billing and starts
 * the first subscription purchase; a successful purchase enables GPS in AppConfig and finishes.
 * The rewarded button opens location settings while a stored reward expiry is in the future, and
 * otherwise shows a rewarded ad. Earning the reward stores a new expiry 15 minutes ahead.
 */
package io.virtualapp.home.custom;

import app.data.prefs.Prefs;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.game.virtual.controller.AdEventListener;
import com.game.virtual.controller.AdsManager;
import com.google.android.gms.ads.rewarded.RewardItem;

import io.virtualapp.R;
import io.virtualapp.abs.BaseFragment;
import io.virtualapp.abs.ui.TaskRunner;
import io.virtualapp.abs.ui.VActivity;
import io.virtualapp.billing.GoogleBillingUtil;
import io.virtualapp.config.AppConfig;
import io.virtualapp.helper.AnalyticsTracker;
import io.virtualapp.home.custom.fragment.ModifyLocationFragment;
import io.virtualapp.home.location.LocationSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class VirtualGPS extends VActivity implements FicBillingListener.FicCallback, AdEventListener.RewardedAdListener {
    public static String INTRODUCTION_INDEX_KEY = "INTRODUCTION_INDEX";

    private boolean isRewarded = false;
    /**
     * 1000 * 60 * 15 = 900000 ms, which is 15 minutes of access per reward.
     */
    private long rewardDurationMillis = 1000*60*15;
    private AnalyticsTracker analyticsTracker;//统计

    /**
     * Built in initFragments before setupViews sets the adapter, which reads this list.
     */
    private List<BaseFragment> fragments;

    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(new ModifyLocationFragment());
    }

    private void initBilling(){
        // This activity is the FicCallback, so purchase results come back to onPurchased and
        // onPurchaseFailed.
        billingListener = new FicBillingListener(GoogleBillingUtil.getInstance(), this);//支付回调接口
        billingUtil = GoogleBillingUtil.getInstance()
                .addOnGoogleBillingListener(this,billingListener);
    }

    private void setupViews() {
        ViewPager viewPager = findViewById(R.id.viewpager);
        Button btnRewarded = findViewById(R.id.btnRewarded);
        viewPager.setAdapter(new GpsPagerAdapter(getSupportFragmentManager()));
        // The stored value is an expiry timestamp; the default of 0 counts as already expired.
        long rewardedAdTime = Prefs.get(AdsManager.GPS_REWARDED_TIME_KEY,0L);
        long currentTime = System.currentTimeMillis();
        if (currentTime > rewardedAdTime) {
            btnRewarded.setText(getText(R.string.btn_rewarded));
            isRewarded = false;
        } else {
            long remainingTime = rewardedAdTime - currentTime;
            // Minutes are truncated, for example 899000 ms left shows 14.
            int remaining = (int) (remainingTime / 60000);
            btnRewarded.setText(String.format(getString(R.string.btn_remaining), remaining));
            isRewarded = true;
        }
        findViewById(R.id.btnUpgrade).setOnClickListener(view -> {
            //更新可使用
            startUpgradeFlow();
            analyticsTracker.logEventWithParam(AnalyticsTracker.updateButtonEvent + "GPS", AnalyticsTracker.updateButtonEvent);
        });
        btnRewarded.setOnClickListener(view -> {
            // Within the reward window settings open directly; otherwise an ad is shown if one is
            // ready, else a toast.
            if(isRewarded) {
                startActivity(new Intent(this, LocationSettingsActivity.class));
            } else {
                if (AdsManager.getInstance(this).isRewardedAdReady(AdsManager.AD_TYPE_GPS_REWARDED)) {
                    AdsManager.getInstance(this).showRewardedAd(this, this);
                } else {
                    ToastUtils.showLong(getString(R.string.No_video));
                }
            }
            // Logged on every tap, whichever branch ran.
            analyticsTracker.logEventWithParam("RewardedAdGPS", AnalyticsTracker.updateButtonEvent);
        });
    }

    private GoogleBillingUtil billingUtil;
    private FicBillingListener billingListener;

    private void startUpgradeFlow() {
        TaskRunner.defer().when(() -> {
            initBilling();
            // Billing is set up inside the deferred task, right before the purchase of the
            // subscription at position 0.
            billingUtil.purchaseSubs(this, billingUtil.getSubsSkuByPosition(0));
        });
    }

    class GpsPagerAdapter extends FragmentStatePagerAdapter {

        GpsPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Matches the fragments list, which holds one page.
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    public void onConsumed() {
    }

    @Override
    public void onBillingReady() {
        //DO  nothing
    }

    @Override
    public void onPurchased() {
        ToastUtils.showLong(getText(R.string.successful_purchase));
        // Enables the GPS feature in AppConfig before the screen finishes.
        AppConfig.getInstance().setVirtualGpsOpen(true);
        AnalyticsTracker.getInstance(this).logEventWithParam(AnalyticsTracker.paySuccessEvent + "GPS", AnalyticsTracker.paySuccessEvent);
        finish();
    }

    @Override
    public void onPurchaseFailed(int errCode) {
        // Failures are only logged; the screen stays open.
        AnalyticsTracker.getInstance(this).logEventWithParam(AnalyticsTracker.payFailedEvent + "GPS", "errCode:" + errCode);
    }

    @Override
    public void onAdClosed() {
        // Acts only if the reward was earned or still active at setup, then opens settings and
        // finishes.
        if (isRewarded) {
            ToastUtils.showLong(getString(R.string.Congratulations_minutes));
            startActivity(new Intent(this, LocationSettingsActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_virtual_gps);
        analyticsTracker = AnalyticsTracker.getInstance(this);
        initFragments();
        setupViews();
        analyticsTracker.logEventWithParam(AnalyticsTracker.virtualGpsEvent, AnalyticsTracker.introductionEvent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingListener != null) {
            // The listener exists only if the upgrade flow ran, hence the null check.
            GoogleBillingUtil.getInstance().removeFicOnGoogleBillingListener(billingListener);
        }
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        LogUtils.e("getAmount:" + rewardItem.getAmount());
        LogUtils.e("getType:" + rewardItem.getType());
        // Stores now + 15 minutes as the expiry that setupViews reads on the next visit.
        Prefs.put(AdsManager.GPS_REWARDED_TIME_KEY, System.currentTimeMillis() + rewardDurationMillis);
        isRewarded = true;
        ToastUtils.showLong(getString(R.string.Congratulations_minutes));
    }
}
