/*
 * Shows the secret-zone unlock screen, which offers two ways in: a paid purchase through the
 * billing singleton, or a rewarded ad that grants timed access. initViews reads the stored expiry
 * time to decide whether the rewarded button opens the zone directly or offers an ad.
 * onUserEarnedReward writes a new expiry and sets rewardUnlocked, which onAdClosed then reads to
 * open the pattern screen. A completed purchase instead sets the permanent secret-zone flag in
 * AppConfig and closes the screen.
 */
package io.virtualapp.home.custom;

import app.data.prefs.Prefs;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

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
import io.virtualapp.home.custom.fragment.SecretZoneFragment;

import java.util.ArrayList;
import java.util.List;

public class SecretZone extends VActivity implements FicBillingListener.FicCallback, AdEventListener.RewardedAdListener {

    /**
     * Pages for the pager, filled by initFragments. onCreate must call that before initViews
     * builds the adapter, because the adapter reads this list for its count and items.
     */
    private List<BaseFragment> fragments;
    private GoogleBillingUtil billingUtil;
    private FicBillingListener billingListener;
    /**
     * True while timed access is active. It is set from the stored expiry in initViews and after a
     * reward, and read by the button click and by onAdClosed.
     */
    private boolean rewardUnlocked = false;
    private AnalyticsTracker analytics;
    /**
     * Added to the current time when a reward is earned: 15 × 60 × 1000 = 900,000 ms.
     */
    private long rewardDurationMillis = 15 * 60 * 1000; // 15 minutes in milliseconds

    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(new SecretZoneFragment());
    }

    private void initBilling() {
        // The listener routes billing results back to this activity's FicCallback methods. It is
        // kept in a field so onDestroy can unregister it.
        billingListener = new FicBillingListener(GoogleBillingUtil.getInstance(), this);
        billingUtil = GoogleBillingUtil.getInstance().addOnGoogleBillingListener(this, billingListener);
    }

    private void initViews() {
        ViewPager pager = findViewById(R.id.viewpager);
        Button btnRewarded = findViewById(R.id.btnRewarded);
        findViewById(R.id.btnUpgrade).setOnClickListener(v -> {
            startPurchase();
            analytics.logEventWithParam(AnalyticsTracker.updateButtonEvent + "SecretZone", AnalyticsTracker.updateButtonEvent);
        });
        LinearLayout indicator = findViewById(R.id.indicator);
        SecretZonePagerAdapter adapter = new SecretZonePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        // Rewarded access expiry time from storage
        long rewardedTimeMillis = Prefs.get(AdsManager.SECRET_REWARDED_TIME_KEY, 0L);
        long nowInMillis = System.currentTimeMillis();

        if (nowInMillis > rewardedTimeMillis) {
            btnRewarded.setText(getText(R.string.btn_rewarded));
            rewardUnlocked = false;
        } else {
            long remainingMillis = rewardedTimeMillis - nowInMillis;
            // Integer division truncates, so 150,000 ms left shows 2 minutes, and anything under
            // 60,000 ms shows 0 while access is still unlocked.
            int remainingMinutes = (int) (remainingMillis / (60 * 1000));
            String text = String.format(getString(R.string.btn_remaining), remainingMinutes);
            btnRewarded.setText(text);
            rewardUnlocked = true;
        }

        btnRewarded.setOnClickListener(view -> {
            if (rewardUnlocked) {
                // Open secret zone directly if access is already granted
                startActivity(new Intent(this, SecretZonePatternActivity.class));
            } else {
                // Show rewarded ad
                if (AdsManager.getInstance(this).isRewardedAdReady(AdsManager.AD_TYPE_SECRET_REWARDED)) {
                    // The activity is passed as both context and listener, so the reward and close
                    // callbacks below arrive in this class.
                    AdsManager.getInstance(this).loadRewardedAdWithCallback(this, this);
                } else {
                    ToastUtils.showLong(getString(R.string.No_video));
                }
            }

            analytics.logEventWithParam("RewardedAdSecretZone", AnalyticsTracker.updateButtonEvent);
        });
    }


    private void startPurchase() {
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Billing is set up only when a purchase starts, so billingListener stays null,
                // and onDestroy skips unregistering, if the user never taps upgrade.
                initBilling();
                billingUtil.purchase(SecretZone.this, billingUtil.getProduct(1));
            }
        });
    }

    @Override
    public void onAdClosed() {
        // Only true here if onUserEarnedReward ran before the ad closed; closing an ad without
        // earning the reward leaves the user on this screen.
        if (rewardUnlocked) {
            ToastUtils.showLong(getString(R.string.Congratulations_minutes));
            startActivity(new Intent(this, SecretZonePatternActivity.class));
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_secret_zone);
        analytics = AnalyticsTracker.getInstance(this);
        initFragments();
        initViews();
        analytics.logEventWithParam("SecretZone", AnalyticsTracker.introductionEvent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingListener != null)
            GoogleBillingUtil.getInstance().removeFicOnGoogleBillingListener(billingListener);
    }

    @Override
    public void onBillingReady() {
    }

    @Override
    public void onPurchased() {
        ToastUtils.showLong(getText(R.string.successful_purchase));
        // Persists permanent access; SecretZoneMainActivity checks this flag to skip this screen
        // and open the pattern screen directly.
        AppConfig.getInstance().setSecretZoneOpen(true);
        finish();
        AnalyticsTracker.getInstance(this).logEventWithParam(AnalyticsTracker.paySuccessEvent + "Secret", AnalyticsTracker.paySuccessEvent);

    }

    @Override
    public void onPurchaseFailed(int errCode) {
        AnalyticsTracker.getInstance(this).logEventWithParam(AnalyticsTracker.payFailedEvent + "Secret", "errCode:" + errCode);
    }

    @Override
    public void onConsumed() {
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        LogUtils.e("getAmount:" + rewardItem.getAmount());
        LogUtils.e("getType:" + rewardItem.getType());
        // The expiry is stored as an absolute time so access outlasts this screen and initViews
        // can compute the remaining minutes later; a reward earned at time T expires at T +
        // 900,000 ms.
        Prefs.put(AdsManager.SECRET_REWARDED_TIME_KEY, System.currentTimeMillis() + rewardDurationMillis);
        rewardUnlocked = true;
        ToastUtils.showLong(getString(R.string.Congratulations_minutes));
    }

    /**
     * Adapter over the fragments list; getItem returns the prebuilt instances rather than creating
     * new ones.
     */
    class SecretZonePagerAdapter extends FragmentStatePagerAdapter {

        SecretZonePagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }
    }

}
