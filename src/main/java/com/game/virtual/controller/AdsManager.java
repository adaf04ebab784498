/*
 * Loads and shows Google Mobile Ads from one shared instance: an app-open ad, five interstitial
 * slots keyed by an int type, two rewarded slots kept in a SparseArray, and two native template
 * ads. getInstance must run first, because it creates the shared AdRequest.Builder that every load
 * builds from. initAds then creates and loads the interstitials, the app-open ad and the rewarded
 * ads, and wires their listeners. Activity lifecycle callbacks track the foreground activity that
 * hosts the app-open ad. Each click on an interstitial or native ad raises a click count kept in
 * Prefs, and VIP users or a count above the cap get no interstitials and no visible native
 * templates.
 */
package com.game.virtual.controller;

import app.data.prefs.Prefs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.sdk.AppLovinSdk;
import com.blankj.utilcode.util.LogUtils;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import io.virtualapp.App;
import io.virtualapp.R;
import io.virtualapp.config.AppConfig;
import io.virtualapp.splash.SplashActivity;

import java.util.Date;

/**
 * Gets activity callbacks from the Application and process events from ProcessLifecycleOwner, both
 * registered in the constructor; its own AdListener overrides only call super.
 */
public class AdsManager extends AdListener implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * These type ids are the switch keys for the interstitial slots and the SparseArray keys for
     * the rewarded slots, so their values must stay distinct.
     */
    public static final int AD_TYPE_GPS_REWARDED = 5;
    public static final int AD_TYPE_SECRET_REWARDED = 6;
    public static final int AD_TYPE_MAIN = 1;
    public static final int AD_TYPE_SEVENTH = 7;
    public static final int AD_TYPE_EIGHTH = 8;
    public static final int AD_TYPE_SECOND = 2;
    public static final int AD_TYPE_THIRD = 3;
    private static final String TAG = "AdsManager";
    private static final String AD_UNIT_ID_APP_OPEN = "ca-app-pub-0000000000000000/0000000004";
    /**
     * The seventh and eighth slots both load AD_UNIT_ID_DEFAULT, and the second slot loads
     * AD_UNIT_ID_ALT.
     */
    public static final String AD_UNIT_ID_DEFAULT = "ca-app-pub-0000000000000000/0000000001";
    public static final String AD_UNIT_ID_FRAGMENT = "ca-app-pub-0000000000000000/0000000002";
    public static final String AD_UNIT_ID_ALT = "ca-app-pub-0000000000000000/0000000001";
    public static final String AD_UNIT_ID_MAIN_INTERSTITIAL = "ca-app-pub-0000000000000000/0000000003";
    public static final String AD_UNIT_ID_ALT_TWO = "ca-app-pub-0000000000000000/0000000001";
    private static AdsManager instance;
    /**
     * Static and created in getInstance, just after the constructor runs; each load builds a new
     * AdRequest from it, so getInstance must be called before any load.
     */
    private static AdRequest.Builder requestBuilder;
    /**
     * Static; set when an app-open ad is shown and cleared when it is dismissed, and while it is
     * true neither show method shows another app-open ad.
     */
    private static boolean isAdShowing = false;
    public static final String AD_UNIT_ID_MAIN_NATIVE = "ca-app-pub-0000000000000000/0000000005";
    public static final String AD_UNIT_ID_CLONE_APP_NATIVE = "ca-app-pub-0000000000000000/0000000006";
    public static final String AD_UNIT_ID_GPS_REWARDED = "ca-app-pub-0000000000000000/0000000007";
    public static final String AD_UNIT_ID_SECRET_REWARDED = "ca-app-pub-0000000000000000/0000000008";
    private static String clickCountKey = "AdsClickedCount";
    /**
     * The activity from the first getInstance call; later calls do not change it.
     */
    private Activity activity;
    /**
     * The last started or resumed activity; app-open ads are shown over it, and it is cleared when
     * that activity is destroyed.
     */
    private Activity currentActivity;
    private InterstitialAd eighthInterstitialAd;
    private TemplateView mainTemplate;
    private AppOpenAd appOpenAd = null;
    /**
     * Epoch millis when the held app-open ad finished loading; zero until the first load, which
     * makes isAppOpenAdFresh report stale.
     */
    private long appOpenLoadTime = 0;
    private AppOpenAd.AppOpenAdLoadCallback appOpenLoadCallback;
    private InterstitialAd secondInterstitialAd;
    private InterstitialAd thirdInterstitialAd;
    private InterstitialAd mainInterstitialAd;
    private TemplateView cloneAppTemplate;
    /**
     * Persisted under clickCountKey and raised by every click listener; compared against
     * maxClickCount before interstitials are shown and native templates are made visible.
     */
    private int adClickCount;
    /**
     * The gate tests count > maxClickCount, so with 1000 a count of 1000 still shows ads and a
     * count of 1001 stops them.
     */
    private int maxClickCount = 1000;
    private InterstitialAd seventhInterstitialAd;
    /**
     * Only the main, second and eighth interstitial slots pass events on to an outside listener;
     * each slot holds one listener, and a null listener is skipped.
     */
    private AdEventListener eighthAdListener;
    private AdEventListener mainAdListener;
    private AdEventListener secondAdListener;
    /**
     * Rewarded ads by type: 5 is the location video, 6 the secret-zone video.
     */
    private final SparseArray<RewardedAd> rewardedAds = new SparseArray<>();
    public static final String GPS_REWARDED_TIME_KEY = "GPS_REWARDEDAD_TIME";
    public static final String SECRET_REWARDED_TIME_KEY = "SECRET_REWARDEDAD_TIME";


    /**
     * Starts the ads SDK, registers for callbacks, and loads the click count and the start of its
     * time window from Prefs.
     */
    private AdsManager(Context context) {
        MobileAds.initialize(context);
        App.getApp().registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        adClickCount = Prefs.get(clickCountKey, 0);
        long windowStart = Prefs.get("TimeMillis", 0L);
        // The click counter is reset every 12 hours
        if (windowStart == 0) {
            // On first run this starts the window now and keeps the stored count.
            Prefs.put("TimeMillis", System.currentTimeMillis());
        } else if (System.currentTimeMillis() - windowStart > 12 * 60 * 60 * 1000) {
            // With 12 * 60 * 60 * 1000 = 43,200,000 ms, a window that started 13 hours ago is
            // restarted and the count is set to zero and saved; this check runs only when the
            // instance is built.
            Prefs.put("TimeMillis", System.currentTimeMillis());
            adClickCount = 0;
            Prefs.put(clickCountKey, adClickCount);
        }
    }

    /**
     * Shows a fresh app-open ad over currentActivity and calls splashActivity.onAppOpenAdDismissed
     * on both dismissal and show failure, so the splash moves on either way. With no fresh ad it
     * only starts a load and makes no splash callback.
     */
    public void showAppOpenAdFromSplash(final SplashActivity splashActivity) {
        if (!isAdShowing && isAdAvailable()) {
            Log.d(TAG, "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // The ad is cleared before reloading, because loadAppOpenAd returns at once
                    // while a fresh ad is held.
                    appOpenAd = null;
                    isAdShowing = false;
                    loadAppOpenAd();
                    splashActivity.onAppOpenAdDismissed();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    appOpenAd = null;
                    loadAppOpenAd();
                    splashActivity.onAppOpenAdDismissed();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // isAdShowing is set only once the ad is actually on screen.
                    isAdShowing = true;
                }
            };
            appOpenAd.show(currentActivity, fullScreenContentCallback);
        } else {
            Log.d(TAG, "Can not show ad.");
            loadAppOpenAd();
        }
    }

    /**
     * Same flow as showAppOpenAdFromSplash, but with no screen to notify.
     */
    public void showAppOpenAd() {
        if (!isAdShowing && isAdAvailable()) {
            Log.d(TAG, "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    appOpenAd = null;
                    isAdShowing = false;
                    loadAppOpenAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    appOpenAd = null;
                    loadAppOpenAd();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    isAdShowing = true;
                }
            };
            appOpenAd.show(currentActivity, fullScreenContentCallback);

        } else {
            Log.d(TAG, "Can not show ad.");
            loadAppOpenAd();
        }
    }

    /**
     * True when less than numHours hours have passed since appOpenLoadTime. For example, numHours
     * 4 gives 14,400,000 ms, and an ad loaded 3 hours ago (10,800,000 ms) is still fresh.
     */
    private boolean isAppOpenAdFresh(long numHours) {
        long dateDifference = (new Date()).getTime() - appOpenLoadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Does nothing while a fresh ad is held. Otherwise it requests a portrait app-open ad, stores
     * it with its load time on success, and only logs a failure, leaving appOpenAd as it was.
     */
    public void loadAppOpenAd() {
        if (isAdAvailable()) {
            return;
        }

        appOpenLoadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd appOpenAd) {
                Log.d(TAG, "Ad onAppOpenAdLoaded.");
                AdsManager.this.appOpenAd = appOpenAd;
                appOpenLoadTime = (new Date()).getTime();
            }

            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, "Ad onAppOpenAdFailedToLoad." + loadAdError.getMessage());

            }
        };
        AdRequest request = requestBuilder.build();
        // Loads with the application context, so the request does not depend on any activity.
        AppOpenAd.load(App.getApp(), AD_UNIT_ID_APP_OPEN, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, appOpenLoadCallback);
    }

    /**
     * A held ad older than four hours counts as unavailable, and the next load replaces it.
     */
    public boolean isAdAvailable() {
        return (appOpenAd != null && isAppOpenAdFresh(4));
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both start and resume update currentActivity, so it follows the activity that came to
        // the foreground last.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the current activity itself is destroyed.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /**
     * Only logs; it runs on the process ON_START event, which AdsManager_LifecycleAdapter passes
     * on.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Log.d(TAG, "onStart");
    }

    /**
     * Double-checked lazy creation. The activity argument is used only on the first call, and
     * requestBuilder is made after the constructor returns.
     */
    public static AdsManager getInstance(Activity activity) {
        if (instance == null) {
            synchronized (AdsManager.class) {
                if (instance == null) {
                    instance = new AdsManager(activity);
                    instance.activity = activity;
                    requestBuilder = new AdRequest.Builder();
                }
            }
        }
        return instance;
    }

    /**
     * Creates new InterstitialAd objects for all five slots each time it is called, replacing
     * earlier ones and their listeners. It then loads them, loads the app-open ad if none is
     * fresh, replaces both rewarded ads, and starts AppLovin; an exception from AppLovin is
     * printed, not thrown.
     */
    public void initAds(Activity activity) {
        eighthInterstitialAd = new InterstitialAd(activity);
        eighthInterstitialAd.setAdUnitId(AD_UNIT_ID_DEFAULT);
        mainInterstitialAd = new InterstitialAd(activity);
        mainInterstitialAd.setAdUnitId(AD_UNIT_ID_MAIN_INTERSTITIAL);
        secondInterstitialAd = new InterstitialAd(activity);
        secondInterstitialAd.setAdUnitId(AD_UNIT_ID_ALT);
        thirdInterstitialAd = new InterstitialAd(activity);
        thirdInterstitialAd.setAdUnitId(AD_UNIT_ID_FRAGMENT);
        seventhInterstitialAd = new InterstitialAd(activity);
        seventhInterstitialAd.setAdUnitId(AD_UNIT_ID_DEFAULT);

        loadAppOpenAd();
        eighthInterstitialAd.loadAd(requestBuilder.build());

        mainInterstitialAd.loadAd(requestBuilder.build());

        secondInterstitialAd.loadAd(requestBuilder.build());

        thirdInterstitialAd.loadAd(requestBuilder.build());


        seventhInterstitialAd.loadAd(requestBuilder.build());
        initRewardedAds(activity);
        // Listeners are attached after the slot fields are assigned, because the listener bodies
        // read those fields.
        setupAdListeners();
        try {
            AppLovinSdk.initializeSdk(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each click raises adClickCount and saves it, and each close starts loading the same slot
     * again so the next show has an ad. The main and eighth slots notify their listener before
     * counting; the second slot counts first and reloads before it notifies.
     */
    private void setupAdListeners() {
        mainInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();

                if (mainAdListener != null) {
                    mainAdListener.onAdClicked();
                }
                // The count is saved on every click, so it survives a process restart until the
                // 12-hour reset.
                adClickCount = adClickCount + 1;
                Prefs.put(clickCountKey, adClickCount);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                if (mainAdListener != null) {
                    mainAdListener.onAdClosed();
                }
                // The slot is reloaded on close so that isLoaded can be true again for the next
                // show.
                mainInterstitialAd.loadAd(requestBuilder.build());
            }
        });

        eighthInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (eighthAdListener != null) {
                    eighthAdListener.onAdClicked();
                }
                adClickCount = adClickCount + 1;
                Prefs.put(clickCountKey, adClickCount);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (eighthAdListener != null) {
                    eighthAdListener.onAdClosed();
                }
                eighthInterstitialAd.loadAd(requestBuilder.build());
            }
        });
        secondInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                adClickCount = adClickCount + 1;
                Prefs.put(clickCountKey, adClickCount);
                if (secondAdListener != null) {
                    secondAdListener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                secondInterstitialAd.loadAd(requestBuilder.build());
                if (secondAdListener != null) {
                    secondAdListener.onAdClosed();
                }
            }
        });


        // The third and seventh slots only count clicks and reload; they have no outside listener.
        thirdInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                adClickCount = adClickCount + 1;
                Prefs.put(clickCountKey, adClickCount);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                thirdInterstitialAd.loadAd(requestBuilder.build());
            }
        });

        seventhInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                adClickCount = adClickCount + 1;
                Prefs.put(clickCountKey, adClickCount);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                seventhInterstitialAd.loadAd(requestBuilder.build());
            }
        });
    }

    /**
     * Returns silently for VIP users or when the click count is over the cap. If the slot does not
     * exist yet, it builds every slot through initAds and returns without showing, so an ad can
     * appear only on a later call. A slot that is still loading is skipped.
     */
    public void showInterstitialAd(int type, Activity activity) {

        if (AppConfig.getInstance().isVip() || adClickCount > maxClickCount) {
            return;
        }
        // A type with no interstitial slot, such as 5 or 6, also gives null here and so also runs
        // initAds.
        if (getInterstitialAd(type) == null) {
            initAds(activity);
            return;
        }
        switch (type) {
            case AD_TYPE_MAIN:
                if (mainInterstitialAd.isLoaded()) {
                    mainInterstitialAd.show();
                }
                break;
            case AD_TYPE_SEVENTH:
                if (seventhInterstitialAd.isLoaded()) {
                    seventhInterstitialAd.show();
                }
                break;
            case AD_TYPE_EIGHTH:
                if (eighthInterstitialAd.isLoaded()) {
                    eighthInterstitialAd.show();
                }
                break;
            case AD_TYPE_THIRD:
                if (thirdInterstitialAd.isLoaded()) {
                    thirdInterstitialAd.show();
                }
                break;
            case AD_TYPE_SECOND:
                if (secondInterstitialAd.isLoaded()) {
                    secondInterstitialAd.show();
                }
                break;
            default:
        }
    }

    /**
     * Has the same gates and the same initAds side effect as showInterstitialAd, but only reports
     * readiness and shows nothing.
     */
    public boolean isInterstitialAdReady(int type, Activity activity) {
        if (AppConfig.getInstance().isVip() || adClickCount > maxClickCount) {
            return false;
        }
        if (getInterstitialAd(type) == null) {
            initAds(activity);
            return false;
        }
        switch (type) {
            case AD_TYPE_MAIN:
                return mainInterstitialAd.isLoaded();
            case AD_TYPE_SEVENTH:
                return seventhInterstitialAd.isLoaded();
            case AD_TYPE_EIGHTH:
                return eighthInterstitialAd.isLoaded();
            case AD_TYPE_THIRD:
                return thirdInterstitialAd.isLoaded();
            case AD_TYPE_SECOND:
                return secondInterstitialAd.isLoaded();
            default:
                return false;
        }
    }

    /**
     * Makes a new RewardedAd for each call. Type 5 uses the GPS unit and any other type uses the
     * secret unit. The ad is stored at once, replacing the old one before loading finishes, so
     * isRewardedAdReady stays false until this load completes.
     */
    private RewardedAd loadRewardedAd(Context activity, int type) {
        RewardedAd rewardedAd = new RewardedAd(activity, type == AD_TYPE_GPS_REWARDED ? AD_UNIT_ID_GPS_REWARDED : AD_UNIT_ID_SECRET_REWARDED);
        rewardedAd.loadAd(requestBuilder.build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                Log.d(TAG, "Rewarded ad loaded: " + type);
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, "Rewarded ad failed to load." + loadAdError.getMessage());
            }
        });
        rewardedAds.put(type, rewardedAd);
        return rewardedAd;
    }


    public void setMainAdListener(AdEventListener mainAdListener) {
        this.mainAdListener = mainAdListener;
    }

    public void setEighthAdListener(AdEventListener eighthAdListener) {
        this.eighthAdListener = eighthAdListener;
    }

    public void setSecondAdListener(AdEventListener secondAdListener) {
        this.secondAdListener = secondAdListener;
    }

    /**
     * Returns null before initAds has run and for any type without an interstitial slot.
     */
    public InterstitialAd getInterstitialAd(int type) {
        switch (type) {
            case AD_TYPE_MAIN:
                return mainInterstitialAd;
            case AD_TYPE_SEVENTH:
                return seventhInterstitialAd;
            case AD_TYPE_EIGHTH:
                return eighthInterstitialAd;
            case AD_TYPE_THIRD:
                return thirdInterstitialAd;
            case AD_TYPE_SECOND:
                return secondInterstitialAd;
            default:
                return null;
        }
    }

    /**
     * Replaces both rewarded slots whatever their current state.
     */
    public void initRewardedAds(Context activity) {
        loadRewardedAd(activity, AD_TYPE_GPS_REWARDED);
        loadRewardedAd(activity, AD_TYPE_SECRET_REWARDED);
    }

    /**
     * Loads only the rewarded slots that hold no ready ad.
     */
    public void preloadRewardedAds(final Context activity) {
        // A slot that is still loading counts as not ready, so a call made during a load starts
        // another load that replaces it.
        if (!isRewardedAdReady(AD_TYPE_GPS_REWARDED)) {
            loadRewardedAd(activity, AD_TYPE_GPS_REWARDED);
        }
        if (!isRewardedAdReady(AD_TYPE_SECRET_REWARDED)) {
            loadRewardedAd(activity, AD_TYPE_SECRET_REWARDED);
        }
    }

    /**
     * Shows the secret-zone video (type 6).
     */
    public void loadRewardedAdWithCallback(final Activity activity, final AdEventListener.RewardedAdListener callback) {
        // Despite the name, nothing is loaded here; when the ad is not ready the call returns and
        // the callback is never invoked.
        showRewardedAd(activity, AD_TYPE_SECRET_REWARDED, callback);
    }

    /**
     * Each call builds a new loader. On load, the ad is put into R.id.my_template of the given
     * activity, and if that layout has no such view the ad is dropped with a log. The template is
     * hidden for VIP users or a count over the cap, and shown otherwise.
     */
    public void loadMainNativeAd(final Activity activity) {
        AdLoader.Builder builder = new AdLoader.Builder(activity, AD_UNIT_ID_MAIN_NATIVE);
        AdLoader adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                ColorDrawable colorDrawable =
                        new ColorDrawable(0xFF394F82);
                NativeTemplateStyle styles =
                        new NativeTemplateStyle.Builder().withMainBackgroundColor(colorDrawable).build();
                mainTemplate = activity.findViewById(R.id.my_template);
                if (mainTemplate == null) {
                    LogUtils.e("mainTemplate is null");
                    return;
                }
                mainTemplate.setStyles(styles);
                mainTemplate.setNativeAd(unifiedNativeAd);
                if (AppConfig.getInstance().isVip() || adClickCount > maxClickCount) {
                    mainTemplate.setVisibility(View.GONE);
                } else {
                    mainTemplate.setVisibility(View.VISIBLE);
                }
            }
        })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        // Native ad clicks count toward the same cap as interstitial clicks.
                        adClickCount = adClickCount + 1;
                        Prefs.put(clickCountKey, adClickCount);
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                    }
                })
                .build();
        adLoader.loadAd(requestBuilder.build());
    }

    /**
     * Works like loadMainNativeAd but fills R.id.clone_app__template.
     */
    public void loadCloneAppNativeAd(final Activity activity) {
        AdLoader.Builder builder = new AdLoader.Builder(activity, AD_UNIT_ID_CLONE_APP_NATIVE);
        AdLoader adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                ColorDrawable colorDrawable =
                        new ColorDrawable(0xFF394F82);
                NativeTemplateStyle styles =
                        new NativeTemplateStyle.Builder().withMainBackgroundColor(colorDrawable).build();
                cloneAppTemplate = activity.findViewById(R.id.clone_app__template);
                if (cloneAppTemplate == null) {
                    LogUtils.e("cloneAppTemplate is null");
                    return;
                }
                cloneAppTemplate.setStyles(styles);
                cloneAppTemplate.setNativeAd(unifiedNativeAd);

                // When not gated, the template is made visible only if isBeforeDeadline is false;
                // otherwise its visibility is left unchanged.
                if (AppConfig.getInstance().isVip() || adClickCount > maxClickCount) {
                    cloneAppTemplate.setVisibility(View.GONE);
                } else {
                    if (!AppConfig.getInstance().isBeforeDeadline())
                        cloneAppTemplate.setVisibility(View.VISIBLE);
                }
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                adClickCount = adClickCount + 1;
                Prefs.put(clickCountKey, adClickCount);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        }).build();
        adLoader.loadAd(requestBuilder.build());
    }

    public void hideTemplates() {
        // Templates are found only when a native ad loads, so before that these fields are null
        // and are skipped.
        if (mainTemplate != null)
            mainTemplate.setVisibility(View.GONE);
        if (cloneAppTemplate != null)
            cloneAppTemplate.setVisibility(View.GONE);
    }

    /**
     * Shows the location video (type 5).
     */
    public void showRewardedAd(final Activity activity, final AdEventListener.RewardedAdListener callback) {
        // Delegates with type 5.
        showRewardedAd(activity, AD_TYPE_GPS_REWARDED, callback);
    }

    /**
     * The listener gets the reward, then the close; the slot then loads its next ad.
     */
    private void showRewardedAd(final Activity activity, final int type, final AdEventListener.RewardedAdListener callback) {
        // When the ad is not ready it returns without calling the callback. When it is ready the
        // callback is used unchecked, so it must not be null.
        if (!isRewardedAdReady(type)) {
            return;
        }
        rewardedAds.get(type).show(activity, new RewardedAdCallback() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem reward) {
                callback.onUserEarnedReward(reward);
            }

            @Override
            public void onRewardedAdClosed() {
                // The reload uses the application context, so it does not depend on the activity
                // that showed the ad, and the slot starts loading again before the caller is told
                // of the close.
                loadRewardedAd(App.getApp(), type);
                callback.onAdClosed();
            }
        });
    }

    /**
     * False for a type with no stored ad, and for an ad that is still loading or failed to load.
     */
    public boolean isRewardedAdReady(int type) {
        RewardedAd rewardedAd = rewardedAds.get(type);
        return rewardedAd != null && rewardedAd.isLoaded();
    }
}
