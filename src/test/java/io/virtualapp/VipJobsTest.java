/*
 * Drives the VIP purchase screens in Robolectric along the paths a user takes to reach them.
 * main() builds the home activity, opened() takes the screen it started from the started-intent
 * queue and builds it, and click() presses a view and then runs the work that press posted.
 * BillingStandIn supplies store products and purchases, and a purchase fails until
 * allowNextPurchase() is called. Results are read back from AppConfig's VIP flag, the logged event
 * names and whether the screen is finishing. Each test starts with a reset BillingStandIn and the
 * VIP flag cleared, and the ad tests count closes through listeners set on the AdsManager
 * singleton.
 */
package io.virtualapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStandIn;
import com.game.virtual.controller.AdEventListener;
import com.game.virtual.controller.AdsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import io.virtualapp.appstart.StartReward;
import io.virtualapp.appstart.StartTrial;
import io.virtualapp.appstart.StartVip;
import io.virtualapp.config.AppConfig;
import io.virtualapp.home.custom.FeatureUpgradeActivity;
import io.virtualapp.home.custom.IntroductionActivity;
import io.virtualapp.home.custom.MainActivity;
import io.virtualapp.home.custom.MainAdapter;
import io.virtualapp.home.custom.SecretZoneMainActivity;
import io.virtualapp.home.models.AppData;
import io.virtualapp.home.models.RemoAds;

import static io.virtualapp.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VIP jobs, each from the screen the app opens it from, over the unpaid billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VipJobsTest {
    /**
     * Subscription SKU type, passed to every addProduct and addPurchase call in this class.
     */
    private static final String SUBS = BillingClient.SkuType.SUBS;

    /**
     * Runs before each test. It drops the products and purchases BillingStandIn holds and clears
     * VIP on the AppConfig singleton, so a test begins as an unpaid user with no store prices.
     * Screens then show their default prices, such as $49.99 a year.
     */
    @Before
    public void unpaid() {
        BillingStandIn.reset();
        AppConfig.getInstance().setVip(false);
    }

    /**
     * Resets BillingStandIn again after each test, so the products and purchases a test added are
     * not left in it.
     */
    @After
    public void clear() {
        BillingStandIn.reset();
    }

    /**
     * Returns a listener that only counts closes. closed is a one-element array so the anonymous
     * class can change a count the test reads afterwards, e.g. 0 before the ad shows and 1 after
     * one close.
     */
    private static AdEventListener countCloses(int[] closed) {
        return new AdEventListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
                closed[0]++;
            }
        };
    }

    /**
     * setup() runs create, start, postCreate, resume and visible. Idling afterwards runs the work
     * home posts, such as starting StartVip for an unpaid user, so opened() can find that intent.
     */
    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Builds the activity of the last started intent for cls, failing when none was started. */
    private static <T extends Activity> T opened(Class<T> cls) {
        Intent intent, found = null;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (cls.getName().equals(intent.getComponent().getClassName())) found = intent;
        }
        assertNotNull(cls.getSimpleName() + " not started", found);
        return Robolectric.buildActivity(cls, found).setup().get();
    }

    /**
     * Idling after the click runs the handlers it posted, so finishing, started activities and
     * purchase results are in place for the next assertion.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startVipShowsDefaultYearlyPriceAndSkipOrBackLeadsToTrial() {
        // No product is added, so StartVip shows its default yearly price. The skip button and the
        // back key both finish it and start StartTrial. The second round builds home again because
        // opened() already emptied the intent queue.
        main();
        StartVip vip = opened(StartVip.class);
        assertTrue(text(vip, R.id.tvYearContent).contains("$49.99"));
        click(vip, R.id.btn_skip);
        assertTrue(vip.isFinishing());
        opened(StartTrial.class);

        main();
        StartVip again = opened(StartVip.class);
        again.onBackPressed();
        assertTrue(again.isFinishing());
        opened(StartTrial.class);
    }

    @Test
    public void storePricesAreSavedAtSetupAndShownByTheOffers() {
        // Store prices are in micros: 39_990_000 / 1_000_000 = 39.99. The offers show the store's
        // formatted string, €39.99 here, in place of the default.
        BillingStandIn.addProduct("vip_year", SUBS, 39_990_000L, "€39.99", "EUR");
        BillingStandIn.addProduct("vip_month_one", SUBS, 3_490_000L, "€3.49", "EUR");
        main();
        StartVip vip = opened(StartVip.class);
        assertTrue(text(vip, R.id.tvYearContent).contains("€39.99"));
        click(vip, R.id.btn_skip);
        assertTrue(text(opened(StartTrial.class), R.id.tvMonthContent).contains("€3.49"));
    }

    @Test
    public void startVipPurchaseFailsUnpaidAndSetsVipWhenAllowed() {
        BillingStandIn.addProduct("vip_year", SUBS, 49_990_000L, "$49.99", "USD");
        main();
        StartVip vip = opened(StartVip.class);
        // Without allowNextPurchase() the purchase fails: the failure event is logged, the screen
        // stays open and VIP stays off.
        click(vip, R.id.btn_next);
        assertTrue(logged("pay_vip_failed"));
        assertFalse(vip.isFinishing());
        assertFalse(AppConfig.getInstance().isVip());

        // After allowNextPurchase() the next purchase succeeds; success sets VIP, logs the success
        // event and closes the screen.
        BillingStandIn.allowNextPurchase();
        click(vip, R.id.btn_next);
        assertTrue(AppConfig.getInstance().isVip());
        assertTrue(logged("pay_vip_success"));
        assertTrue(vip.isFinishing());
    }

    @Test
    public void startTrialBuysMonthlyAndSkipOrBackClosesIt() {
        BillingStandIn.addProduct("vip_month_one", SUBS, 4_990_000L, "$4.99", "USD");
        main();
        click(opened(StartVip.class), R.id.btn_skip);
        StartTrial trial = opened(StartTrial.class);
        // Only the monthly product is added, so StartTrial shows the store's $4.99.
        assertTrue(text(trial, R.id.tvMonthContent).contains("$4.99"));
        click(trial, R.id.btn_next);
        assertTrue(logged("pay_trial_failed"));
        assertFalse(trial.isFinishing());

        BillingStandIn.allowNextPurchase();
        click(trial, R.id.btn_next);
        assertTrue(AppConfig.getInstance().isVip());
        assertTrue(trial.isFinishing());

        // Clears the VIP flag the successful purchase set before the second round reaches
        // StartTrial through StartVip again.
        AppConfig.getInstance().setVip(false);
        main();
        click(opened(StartVip.class), R.id.btn_skip);
        StartTrial skipped = opened(StartTrial.class);
        click(skipped, R.id.btn_skip);
        assertTrue(skipped.isFinishing());
        // Built without an intent, so the back key is checked on the trial screen alone.
        StartTrial back = Robolectric.buildActivity(StartTrial.class).setup().get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
    }

    @Test
    public void featureUpgradeSwitchesPlanAndBuysIt() {
        BillingStandIn.addProduct("vip_month_one", SUBS, 4_990_000L, "$4.99", "USD");
        MainActivity main = main();
        // Reaches the upgrade screen the way the app does: through StartReward's confirm button.
        StartReward.launch(main);
        click(opened(StartReward.class), R.id.btn_confirm);
        FeatureUpgradeActivity upgrade = opened(FeatureUpgradeActivity.class);
        // No yearly product is added, so the yearly line keeps the default $49.99 while the
        // monthly line takes the store price.
        assertEquals("Yearly: $49.99", text(upgrade, R.id.tv_annual_fee));
        assertEquals("Monthly: $4.99", text(upgrade, R.id.tv_monthly_fee));
        RadioButton annual = upgrade.findViewById(R.id.radio1);
        RadioButton monthly = upgrade.findViewById(R.id.radio2);
        assertTrue(annual.isChecked());
        assertTrue(text(upgrade, R.id.cancel_automatically).contains("$49.99 a year"));

        // The tap goes to the monthly row (ll_radio2), not to the radio button itself. It moves
        // the check and switches the plan and renewal texts to the monthly price.
        click(upgrade, R.id.ll_radio2);
        assertTrue(monthly.isChecked());
        assertFalse(annual.isChecked());
        assertTrue(text(upgrade, R.id.Monthly_subscription).contains("Monthly"));
        assertTrue(text(upgrade, R.id.cancel_automatically).contains("$4.99 a month"));

        // With monthly chosen and no allowance, the purchase fails and VIP stays off.
        click(upgrade, R.id.btnUpdate);
        assertTrue(logged("pay_failed"));
        assertFalse(AppConfig.getInstance().isVip());
        // Only the monthly plan is for sale, so success shows the monthly plan was bought.
        BillingStandIn.allowNextPurchase();
        click(upgrade, R.id.btnUpdate);
        assertTrue(AppConfig.getInstance().isVip());
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void featureUpgradeUpArrowCloses() {
        StartReward.launch(main());
        click(opened(StartReward.class), R.id.btn_confirm);
        FeatureUpgradeActivity upgrade = opened(FeatureUpgradeActivity.class);
        // The toolbar up arrow arrives as a menu click on android.R.id.home.
        shadowOf(upgrade).clickMenuItem(android.R.id.home);
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void startRewardCancelReturns201AndMainShowsInterstitialEight() {
        MainActivity main = main();
        int[] closed = {0};
        AdsManager.getInstance(main).setEighthAdListener(countCloses(closed));
        StartReward.launch(main);
        // StartReward is started for a result with request code 200.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(200, request.requestCode);
        StartReward reward = Robolectric.buildActivity(StartReward.class, request.intent).setup().get();
        // The cancel button finishes StartReward with result 201.
        click(reward, R.id.btn_cancel);
        assertTrue(reward.isFinishing());
        assertEquals(201, shadowOf(reward).getResultCode());

        // Feeding 201 back to home makes it show the eighth interstitial, and the close counter
        // goes from 0 to 1.
        shadowOf(main).receiveResult(request.intent, 201, null);
        assertEquals(1, closed[0]);
    }

    @Test
    public void theSecondInterstitialIsLoadedWithTheOthersAndShows() {
        MainActivity main = main();
        int[] closed = {0};
        AdsManager.getInstance(main).setSecondAdListener(countCloses(closed));
        // The second interstitial is already loaded when home has started, so showing it at once
        // reaches its listener and one close is counted.
        AdsManager.getInstance(main).showInterstitialAd(AdsManager.AD_TYPE_SECOND, main);
        assertEquals(1, closed[0]);
    }

    @Test
    public void zoneUpdateOpensIntroductionThatFollowsPagesAndUpgrades() {
        main();
        // The update button on the secret-zone screen opens the introduction at page 2 of 4, with
        // the matching indicator dot selected.
        click(Robolectric.buildActivity(SecretZoneMainActivity.class).setup().get(), R.id.home_update);
        IntroductionActivity intro = opened(IntroductionActivity.class);
        Intent intent = intro.getIntent();
        ViewPager pager = intro.findViewById(R.id.viewpager);
        LinearLayout indicator = intro.findViewById(R.id.indicator);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, indicator.getChildCount());
        assertEquals(2, pager.getCurrentItem());
        assertTrue(indicator.getChildAt(2).isSelected());

        // Turning the pager moves the selection to the new dot and off the old one.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(indicator.getChildAt(3).isSelected());
        assertFalse(indicator.getChildAt(2).isSelected());

        // EXTRA_INTRODUCTION_INDEX picks the starting page: an activity built from the intent with
        // index 1 opens on page 1.
        intent.putExtra(IntroductionActivity.EXTRA_INTRODUCTION_INDEX, 1);
        ViewPager second = Robolectric.buildActivity(IntroductionActivity.class, intent).setup().get()
                .findViewById(R.id.viewpager);
        assertEquals(1, second.getCurrentItem());

        // The upgrade button closes the introduction and opens the upgrade screen.
        click(intro, R.id.btnUpgrade);
        assertTrue(intro.isFinishing());
        opened(FeatureUpgradeActivity.class);
    }

    @Test
    public void aSecondStartShowsTheAppOpenAdFromTheSplashButNotToVipUsers() throws Exception {
        // freshProcess() followed by startHome() models a cold start, and appOpenAd is read by
        // reflection from the AdsManager singleton. The second start leaves AdsManager holding a
        // different ad object. With a yearly purchase and VIP, a third start leaves the object
        // unchanged.
        JobsTestSupport.freshProcess();
        Object ad = field(AdsManager.getInstance(startHome()), "appOpenAd");
        MainActivity home = startHome();
        Object next = field(AdsManager.getInstance(home), "appOpenAd");
        assertNotSame(ad, next);
        BillingStandIn.addPurchase("vip_year", SUBS);
        AppConfig.getInstance().setVip(true);
        assertSame(next, field(AdsManager.getInstance(startHome()), "appOpenAd"));
    }

    @Test
    public void noSubscriptionClearsVip() {
        // VIP is set but BillingStandIn holds no purchase. Home clears the flag when it starts and
        // keeps the update button visible.
        AppConfig.getInstance().setVip(true);
        MainActivity main = main();
        assertFalse(AppConfig.getInstance().isVip());
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.home_update).getVisibility());
    }

    @Test
    public void subscribedVipUserSeesNoAdsNoRemoveAdsTileAndNoUpdateButton() {
        BillingStandIn.addPurchase("vip_year", SUBS);
        AppConfig.getInstance().setVip(true);
        MainActivity main = main();
        // The grid fills after start, so the test waits for tiles before checking that the adapter
        // has no header and that no remove-ads tile is present.
        waitUntil(() -> !grid(main).isEmpty());
        assertTrue(AppConfig.getInstance().isVip());
        assertEquals(0, ((MainAdapter) ((RecyclerView) main.findViewById(R.id.home_launcher)).getAdapter()).getHeaderLayoutCount());
        for (AppData app : grid(main)) assertFalse(app instanceof RemoAds);
        assertEquals(android.view.View.GONE, main.findViewById(R.id.home_update).getVisibility());
    }
}
