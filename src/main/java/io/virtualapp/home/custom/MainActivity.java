/*
 * Runs the home screen of the clone launcher: a three-column grid of cloned apps mixed with fixed
 * feature tiles, gift tiles, preload tiles and a final add button. The presenter loads and changes
 * the app list and calls back into onAppsLoaded, onAppAdded and removeApp. The activity decorates
 * that list before handing it to MainAdapter. Taps go through setupItemClick, and drags go through
 * DesktopDragCallback, which turns a drop onto the bottom area into an open-settings or delete
 * action. presenter is assigned only in setPresenter, which must have run by the time onCreate
 * reaches presenter.start(). The static instance and the pendingAdShow flag let sendToBackground
 * schedule an app-open ad for the next onStart.
 */
package io.virtualapp.home.custom;

import app.data.prefs.Prefs;
import appstore.StoreNavigator;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.game.virtual.controller.AdsManager;
import com.game.virtual.dialog.RatingDialog;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.i.e_2;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

import io.virtualapp.R;
import io.virtualapp.about.AboutActivity;
import io.virtualapp.abs.ui.VActivity;
import io.virtualapp.abs.ui.TaskRunner;
import io.virtualapp.appstart.StartVip;
import io.virtualapp.billing.GoogleBillingUtil;
import io.virtualapp.config.AppConfig;
import io.virtualapp.dialog.Plugin64DialogView;
import io.virtualapp.dialog.VipTipDialogView;
import io.virtualapp.helper.AnalyticsTracker;
import io.virtualapp.helper.GuideDialogManager;
import io.virtualapp.helper.ShortcutHelper;
import io.virtualapp.home.AppListContract;
import io.virtualapp.home.ListAppActivity;
import io.virtualapp.home.adapters.decorations.ItemOffsetDecoration;
import io.virtualapp.home.location.LocationSettingsActivity;
import io.virtualapp.home.models.AdListBean;
import io.virtualapp.home.models.AddAppButton;
import io.virtualapp.home.models.AppData;
import io.virtualapp.home.models.AppInfoLite;
import io.virtualapp.home.models.EmptyAppData;
import io.virtualapp.home.models.GiftsDay;
import io.virtualapp.home.models.ModifyLocationButton;
import io.virtualapp.home.models.MultiplePackageAppData;
import io.virtualapp.home.models.PackageAppData;
import io.virtualapp.home.models.PreloadAppButton;
import io.virtualapp.home.models.RemoAds;
import io.virtualapp.home.models.SecretZoneButton;
import io.virtualapp.widgets.TwoGearsView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jonathanfinerty.once.Once;

/**
 * Acts as the presenter's view and as the billing callback target registered in initBilling.
 */
public class MainActivity extends VActivity implements AppListContract.View, GoogleBillingListener.GoogleCallback {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the same object, so
     * destroying an older activity cannot wipe a newer one's reference.
     */
    private static MainActivity instance;
    /**
     * Bound to the main looper so the delayed hideBottomArea posted from clearView runs on the UI
     * thread.
     */
    private Handler handler;
    private RecyclerView appRecycler;
    private TwoGearsView loadingView;
    private View menuButton, deleteArea;
    private TextView enterSettingText, deleteText;
    private View updateButton, removeAdsButton;
    private PopupMenu popupMenu;
    /**
     * Created only for non-VIP users in onAppsLoaded; it stays null for VIP users, which is why
     * onRestart checks it before removing it.
     */
    private RemoAds removeAdsItem;
    private SecretZoneButton secretZoneButton;
    private ModifyLocationButton modifyLocationButton;
    private MainAdapter adapter;
    private BasePopupView popupView, ratingPopup;

    private AnalyticsTracker eventTracker;
    private View bottomArea;

    /**
     * Written only by sendToBackground and read and reset in onStart, so each trip to the
     * background yields at most one app-open ad attempt.
     */
    private boolean pendingAdShow = false;
    private AppListContract.Presenter presenter;

    // Khi Main bị app khác che (moveTaskToBack) rồi quay lại, cần hiện App Open Ad.
    public static void sendToBackground() {
        // With no live activity there is nothing to move, and the flag has no object to live on.
        if (instance == null) return;
        instance.pendingAdShow = true;
        instance.moveTaskToBack(true);
    }

    private void initViews() {
        loadingView = findViewById(R.id.pb_loading_app);
        appRecycler = findViewById(R.id.home_launcher);
        menuButton = findViewById(R.id.home_menu);
        removeAdsButton = findViewById(R.id.home_remove_ads);
        updateButton = findViewById(R.id.home_update);

        // This only hides the button at startup; onBillingReady later sets its visibility again
        // from the subscription count.
        if (AppConfig.getInstance().isVip()) {
            updateButton.setVisibility(View.GONE);
        }
        bottomArea = findViewById(R.id.bottom_area);
        enterSettingText = findViewById(R.id.enter_app_setting_text);
        deleteArea = findViewById(R.id.delete_app_area);
        deleteText = findViewById(R.id.delete_app_text);
    }

    private void logAdvertisingId() {
        // getAdvertisingIdInfo blocks and may not run on the main thread, so the lookup is handed
        // to TaskRunner; every failure is only printed.
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    String adid = adInfo.getId();
                    LogUtils.e("GAID: " + adid);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initRatingDialog() {
        // Built once with the flag set to true and autoDismiss off, then reused each time
        // onBackPressed shows it; the menu builds its own dialog with false on every tap.
        RatingDialog ratingDialog = new RatingDialog(this, this, true);
        ratingPopup = new XPopup.Builder(this)
                .hasShadowBg(true)
                .autoDismiss(false)
                .asCustom(ratingDialog);
    }

    private void initBilling() {
        // The static billing options and SKU lists are set before the listener is registered and
        // build is called on the shared instance.
        GoogleBillingUtil.setDebugMode(false);
        GoogleBillingUtil.setAutoConsumeAsync(true);
        GoogleBillingUtil.setAutoAcknowledge(true);
        String[] consumableInappSKUs = {"vip_virtual_gps", "vip_secret_zone"};
        String[] subsSKUs = {"vip_year", "vip_month_one"};
        GoogleBillingUtil.setSkus(consumableInappSKUs, subsSKUs);

        // The listener wraps the billing instance and this activity, so onBillingReady and the
        // purchase callbacks below come back here.
        GoogleBillingUtil.getInstance().addOnGoogleBillingListener(this, new GoogleBillingListener(GoogleBillingUtil.getInstance(), this)).build(this);
    }

    private void initRecyclerView() {
        appRecycler.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        appRecycler.setLayoutManager(layoutManager);
        // The adapter starts with no data; onAppsLoaded supplies the list later, and loadingView
        // covers the grid until then.
        adapter = new MainAdapter(R.layout.item_launcher_app, null);
        // A blank 10dp footer spacer keeps the last row off the screen edge; like the header, it
        // is not part of getAppList.
        View footView = new View(this);
        footView.setLayoutParams(new GridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, TaskRunner.dpToPx(this, 10)));
        appRecycler.setAdapter(adapter);
        adapter.setFooterView(footView);
        final View myTemplate =
                View.inflate(this, R.layout.my_template, null);
        // The native-ad header is added only after the deadline and only for non-VIP users. When
        // present, it shifts adapter positions by getHeaderLayoutCount, which the click and drag
        // code correct for.
        boolean canShowAd = !AppConfig.getInstance().isBeforeDeadline();
        if (canShowAd && !AppConfig.getInstance().isVip()) {
            adapter.addHeaderView(myTemplate);
            AdsManager.getInstance(this).loadMainNativeAd(this);
        }

        DesktopDragCallback dragCallback = new DesktopDragCallback(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(dragCallback);
        helper.attachToRecyclerView(appRecycler);
        // Long-press dragging goes through DesktopDragCallback, which both reorders items and
        // detects drops onto the settings and delete areas.
        adapter.enableDragItem(helper);
        appRecycler.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.desktop_divider));

        try {
            setupItemClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkVipAccess(AppData data) {

        // A userId above 0 marks an entry that is not in the default user, and such entries need
        // VIP. Example: userId 1 for a non-VIP user shows the tip dialog and returns false, while
        // userId 0 always passes.
        if (data.getUserId() > 0 && !AppConfig.getInstance().isVip()) {
            VipTipDialogView popupView = new VipTipDialogView(getContext());
            new XPopup.Builder(getContext())
                    .hasShadowBg(true)
                    .autoDismiss(true)
                    .asCustom(popupView)
                    .show();
            return false;
        }

        return true;
    }

    private void initMenu() {
        // The popup is themed through a light AppCompat wrapper, and setMenuIconsVisible forces
        // the item icons to draw, because popup menus hide them by default.
        Context wrapper = new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light);
        popupMenu = new PopupMenu(wrapper, menuButton);
        Menu menu = popupMenu.getMenu();
        setMenuIconsVisible(menu, true);
        menu.add(R.string.kill_all_app)
                .setIcon(R.drawable.ic_speed_up)
                .setOnMenuItemClickListener(item -> {
                    // After this call the item shows a speed-up toast and logs the event;
                    // returning true marks the click as handled.
                    e_2.h().g();
                    Toast.makeText(MainActivity.this, R.string.speed_up, Toast.LENGTH_SHORT).show();
                    eventTracker.logEventWithParam(AnalyticsTracker.speedUpEvent, AnalyticsTracker.speedUpEvent);

                    return true;
                });

        menu.add(getString(R.string.rating))
                .setIcon(R.drawable.ic_rating)
                .setOnMenuItemClickListener(item -> {
                    eventTracker.logEventWithParam(AnalyticsTracker.appRatingEvent, AnalyticsTracker.appRatingEvent);
                    RatingDialog ratingDialog = new RatingDialog(this, this, false);
                    new XPopup.Builder(MainActivity.this)
                            .hasShadowBg(true)
                            .autoDismiss(false)
                            .asCustom(ratingDialog)
                            .show();
                    return true;
                });

        menu.add(getString(R.string.about_us))
                .setIcon(R.drawable.ic_about_us)
                .setOnMenuItemClickListener(item -> {
                    eventTracker.logEventWithParam(AnalyticsTracker.aboutUsEvent, AnalyticsTracker.aboutUsEvent);
                    ActivityUtils.startActivity(AboutActivity.class);
                    return true;
                });

        menuButton.setOnClickListener(v -> {
            popupMenu.show();
            eventTracker.logEventWithParam(AnalyticsTracker.appMenuEvent, AnalyticsTracker.appMenuEvent);
        });

        // Logs under the app-lock event name but opens the VIP start screen.
        updateButton.setOnClickListener(v -> {
            eventTracker.logEventWithParam(AnalyticsTracker.appLockEvent, AnalyticsTracker.appLockEvent);
            ActivityUtils.startActivity(StartVip.class);

        });

        removeAdsButton.setOnClickListener(v -> {
            // startFeatureActivity(1) opens StartVip with index 1 unless its 1300ms guard blocks
            // it, while FeatureUpgradeActivity is started on every click.
            startFeatureActivity(1);
            eventTracker.logEventWithParam(AnalyticsTracker.removeAdsEvent, AnalyticsTracker.removeAdsEvent);
            ActivityUtils.startActivity(FeatureUpgradeActivity.class);
        });
    }

    private void openAppPicker() {
        ListAppActivity.start(this);
    }

    private void setupItemClick() throws Exception {
        adapter.setOnItemClickListener((adp, view, position) -> {


            // Debounce: "installPreload" is marked only by the add-button and preload taps, so for
            // 1.3 seconds after either of them every tap on the grid is ignored.
            if (Once.beenDone(TimeUnit.MILLISECONDS, 1300, "installPreload")) {
                return;
            }
            AppData model = adapter.getAppList().get(position);

            // Entries that are still installing cannot be opened or acted on.
            if (model.isLoading()) {
                return;
            }

            // Fixed tiles each dispatch and return here, so the VIP check and the open logic below
            // apply only to real app entries.
            if (model instanceof AddAppButton) {
                openAppPicker();
                Once.markDone("installPreload");
                eventTracker.logEventWithParam(AnalyticsTracker.mainCloneEvent, AnalyticsTracker.mainCloneEvent);
                return;
            } else if (model instanceof ModifyLocationButton) {
                startFeatureActivity(2);
                eventTracker.logEventWithParam(AnalyticsTracker.modifyLocationEvent, AnalyticsTracker.modifyLocationEvent);
                return;
            } else if (model instanceof SecretZoneButton) {
                startFeatureActivity(3);
                eventTracker.logEventWithParam(AnalyticsTracker.secretZoneEvent, AnalyticsTracker.secretZoneEvent);
                return;
            } else if (model instanceof GiftsDay) {
                // A gift tile without a store link does nothing when tapped.
                if (model.getGoogleUrl() != null) {
                    StoreNavigator.launchStoreLink(model.getGoogleUrl());
                }
                return;
            } else if (model instanceof RemoAds) {
                startFeatureActivity(1);

                return;
            } else if (model instanceof PreloadAppButton) {
                Once.markDone("installPreload");
                onPreloadClicked((PreloadAppButton) model);
                return;
            }

            // Converts back to adapter coordinates. Example: list position 4 with the native-ad
            // header present notifies adapter item 5.
            if (position != 0) {
                adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
            }
            if (!checkVipAccess(model))
                return;
            // The configured featured package opens a guide dialog instead of launching.
            if (model.getPackageName().equals(AppConfig.getInstance().featuredPackage)) {
                GuideDialogManager.getInstance().showGuideDialog(this);
                return;
            }
            presenter.openApp(model);
            adapter.refreshApp(model);
            // The event name carries the package only when analytics are enabled, otherwise just
            // the prefix; the parameter always holds package and user, for example "pkg,userId:1".
            eventTracker.logEventWithParam(AnalyticsTracker.analyticsEnabled ? AnalyticsTracker.openPrefix + model.getPackageName() : AnalyticsTracker.openPrefix, model.getPackageName() + ",userId:" + model.getUserId());
        });
    }

    @Override
    public void hideBottomArea() {
        // Resets to the shown position first, so the slide always runs its full height over 500ms.
        bottomArea.setTranslationY(0);
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomArea, "translationY", 0, bottomArea.getHeight());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bottomArea.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled slide also ends GONE, so an interrupted hide never leaves the area
                // half visible.
                bottomArea.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(500);
        animator.start();
    }

    public void checkVirtualEngine() {
        // Each of the first two checks can end the method early; only when neither does is b(0)
        // called.
        if (!com.lody.virtual.c_2.c()) {
            return;
        }
        if (com.lody.virtual.c_2.b()) {
            return;
        }
        com.lody.virtual.c_2.b(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request 5 returns a list of picked apps, each handed to the presenter for install;
            // the interstitial after it is tried even when the result was cancelled, once the
            // deadline has passed.
            if (requestCode == 5) {
                if (resultCode == RESULT_OK && data != null) {
                    List<AppInfoLite> list = data.getParcelableArrayListExtra("va.extra.APP_INFO_LIST");
                    if (list != null) {
                        for (AppInfoLite model : list) {
                            presenter.addApp(model);
                        }
                    }
                }
                if (!AppConfig.getInstance().isBeforeDeadline()) {
                    AdsManager.getInstance(this).showInterstitialAd(AdsManager.AD_TYPE_THIRD, this);
                }
            } else if (requestCode == 6) {
                if (resultCode == RESULT_OK) {
                    // user_id defaults to -1 when the extra is missing.
                    String pkg = data.getStringExtra("pkg");
                    int userId = data.getIntExtra("user_id", -1);
                    e_2.h().a(userId, pkg);
                    eventTracker.logEventWithParam(AnalyticsTracker.analyticsEnabled ? AnalyticsTracker.openPrefix + pkg : AnalyticsTracker.openPrefix, pkg + ",userId:" + userId);
                }
            } else if (resultCode == 201) {
                InterstitialAd interstitialAd = AdsManager.getInstance(this).getInterstitialAd(AdsManager.AD_TYPE_EIGHTH);
                if (interstitialAd.isLoaded())
                    interstitialAd.show();
            }
        } catch (Exception e) {
            // Any exception from the branches above is printed and not rethrown, so a bad result
            // cannot crash the activity.
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // At most once per day, back shows the rating popup instead of leaving; otherwise the task
        // moves to the background, and the next onStart shows an app-open ad.
        if (!Once.beenDone(TimeUnit.DAYS, 1, "DailyRating")) {
            ratingPopup.show();
        } else {
            sendToBackground();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate so the activity appears without a transition animation.
        overridePendingTransition(0, 0);

        super.onCreate(savedInstanceState);
        instance = this;

        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimary));


        setContentView(R.layout.activity_home);
        try {
            // Ads are initialized only when the main interstitial is still missing, so recreating
            // the activity does not set them up twice.
            if (AdsManager.getInstance(this).getInterstitialAd(AdsManager.AD_TYPE_MAIN) == null) {
                AdsManager.getInstance(this).initAds(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        eventTracker = AnalyticsTracker.getInstance(this);
        handler = new Handler(Looper.getMainLooper());

        // Order matters: the views must exist before the recycler, menu and billing setup use
        // them, and the presenter must be registered before start() and before checkVirtualEngine
        // can trigger presenter callbacks.
        initViews();
        initRecyclerView();
        initMenu();
        initRatingDialog();
        initBilling();
        new HomeAppPresenter(this);
        presenter.start();
        checkVirtualEngine();
        showStartVipIfNeeded();

        // Hidden unconditionally after setup, so its click listener from initMenu cannot be
        // reached while it stays hidden.
        removeAdsButton.setVisibility(View.GONE);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Returns at the first granted result and takes no other action in either case, so after
        // granting storage access the user taps the preload tile again to install.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only VIP users reach the cleanup, so a purchase made in another screen removes the
        // remove-ads tile and the ad templates when the user comes back.
        if (!AppConfig.getInstance().isVip())
            return;

        if (removeAdsItem != null)
            adapter.removeApp(removeAdsItem);
        AdsManager.getInstance(this).hideTemplates();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Consumed before the VIP check, so a VIP user's pending flag is cleared without showing
        // an ad.
        if (pendingAdShow) {
            pendingAdShow = false;
            if (!AppConfig.getInstance().isVip()) {
                AdsManager.getInstance(this).showAppOpenAd();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Forwards the stop event so the presenter can react to the activity leaving the screen.
        presenter.onStop();
    }

    public void showStartVipIfNeeded() {
        // Runs on every creation for non-VIP users: it records the first-launch flag and opens the
        // VIP start screen over the home grid.
        if (!AppConfig.getInstance().isVip()) {
            Prefs.put("firstlaunch", true);

            StartVip.start(this);

        }
    }

    private void removeAppAt(int position) {
        AppData data = adapter.getAppList().get(position);
        // Only real package entries are deleted; fixed tiles and placeholders at that position are
        // ignored.
        if (data instanceof PackageAppData || data instanceof MultiplePackageAppData) {
            presenter.deleteApp(data);
        }
    }

    private void startFeatureActivity(int index) {
        // Debounce shared by every feature entry point. Example: two taps 500ms apart open only
        // one screen.
        if (Once.beenDone(TimeUnit.MILLISECONDS, 1300, "startVirtualAct")) {
            return;
        }
        Once.markDone("startVirtualAct");
        // Index 2 opens location settings once virtual GPS is on, otherwise its intro screen; 3
        // does the same for the secret zone; any other value, such as 1, opens StartVip with the
        // index passed along as an extra.
        if (index == 2) {
            if (AppConfig.getInstance().isVirtualGpsOpen()) {
                startActivity(new Intent(MainActivity.this, LocationSettingsActivity.class));
            } else {
                startActivity(new Intent(MainActivity.this, VirtualGPS.class));
            }
        } else if (index == 3) {
            if (AppConfig.getInstance().isSecretZoneOpen()) {
                startActivity(new Intent(MainActivity.this, SecretZonePatternActivity.class));
            } else {
                startActivity(new Intent(MainActivity.this, SecretZone.class));
            }
        } else {

            Intent startVip = new Intent(MainActivity.this, StartVip.class);
            startVip.putExtra(IntroductionActivity.EXTRA_INTRODUCTION_INDEX, index);
            ActivityUtils.startActivity(startVip);

        }
    }


    @Override
    public void onBillingReady() {
        // Uses the subscription purchase count from billing: 0 clears VIP, and any other count
        // leaves the stored flag as it is.
        int result = GoogleBillingUtil.getInstance().querySubsPurchaseCount(this);
        if (result == 0) {
            AppConfig.getInstance().setVip(false);
        }
        if (updateButton != null)
            updateButton.setVisibility(result != 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showGmsInstallDialog() {
        // When both checks pass, the install dialog is offered; otherwise the 64-bit plugin dialog
        // is shown.
        if (VirtualCore.get().r()
                && ShortcutHelper.isAddonCompatible()) {
            if (!com.lody.virtual.c_2.c()) {
                return;
            }
            new AlertDialog.Builder(this)
                    .setTitle(R.string.tip)
                    .setMessage(R.string.text_install_gms)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // The install runs in the deferred when block; the toast reports whether
                        // b() is true afterwards, and done reloads the app list in both cases.
                        defer()
                                .when(() -> {
                                    com.lody.virtual.c_2.a(0);
                                    if (com.lody.virtual.c_2.b()) {
                                        ToastUtils.showLong(getString(R.string.install_GMS));
                                    } else {
                                        ToastUtils.showLong(getString(R.string.install_fial));
                                    }
                                })
                                .done(task -> {
                                    presenter.loadApps();
                                });
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .setCancelable(false)
                    .show();
        } else {
            Plugin64DialogView plugin64DialogView = new Plugin64DialogView(this);
            new XPopup.Builder(this)
                    .hasShadowBg(true)
                    .autoDismiss(true)
                    .asCustom(plugin64DialogView)
                    .show();
        }
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets callers outside an activity start it, and REORDER_TO_FRONT brings an
        // existing instance forward instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void showEngineNotice() {
        // The intent is built before the dialog opens; starting it catches any Throwable, so a
        // missing target only prints a stack trace.
        final Intent intent = com.lody.virtual.e.a_2.a(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.engine_notice_title)
                .setMessage(R.string.engine_notice_content)
                .setCancelable(false)
                .setNegativeButton(R.string.engine_notice_btn, (dialog, which) -> {
                    try {
                        startActivity(intent);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }).show();
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingView.stopLoading();
    }

    private static void setMenuIconsVisible(Menu menu, boolean visible) {
        try {
            // The method is looked up on the menu's concrete class; if it is missing or
            // inaccessible, the icons simply stay hidden.
            Method menuIconMethod = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
            menuIconMethod.setAccessible(true);
            menuIconMethod.invoke(menu, visible);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmDeleteApp(int position) {
        // The entry is captured when the dialog opens, so the confirmation deletes that entry even
        // if the list shifts before the user answers.
        AppData data = adapter.getAppList().get(position);
        new AlertDialog.Builder(this)
                .setTitle(R.string.tip_delete)
                .setMessage(getString(R.string.text_delete_app, data.getName()))
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    presenter.deleteApp(data);
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    @Override
    public void onAppAdded(AppData data) {
        List<AppData> appList = adapter.getAppList();
        boolean replaced = false;
        // The first EmptyAppData placeholder is filled in place, so a new app takes the
        // placeholder's spot instead of growing the list.
        for (int i = 0; i < appList.size(); i++) {
            AppData o = appList.get(i);
            if (o instanceof EmptyAppData) {
                adapter.replaceApp(i, data);
                replaced = true;
                break;
            }
        }

        if (!replaced) {
            adapter.addApp(data);
            // getItemCount includes the header and footer, so this scrolls to the very end of the
            // grid, past the new item.
            appRecycler.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
        handleSocialApps(data);
        refreshList();


    }

    private void handleSocialApps(AppData data) {
        // For the three social packages, the full list is reloaded and the package is stored in
        // Prefs, which stops addPreloadButtons from offering its preload tile again.
        if (data.getPackageName().equals("com.whatsapp") || data.getPackageName().equals("com.facebook.katana") || data.getPackageName().equals("com.instagram.android")) {
            presenter.loadApps();
            Prefs.put(data.getPackageName(), true);

        }
    }

    private void onPreloadClicked(PreloadAppButton appButton) {

        // The tap debounce was already marked by the click handler before this call.
        installPreloadApp(appButton);

    }

    @Override
    public void removeApp(AppData data) {
        adapter.removeApp(data);
        refreshList();
    }

    @Override
    public void showBottomArea() {
        // The offset is set before the area becomes visible so it starts off screen and slides up
        // over 500ms, without flashing at its final spot.
        bottomArea.setTranslationY(bottomArea.getHeight());
        bottomArea.setVisibility(View.VISIBLE);
        bottomArea.animate().translationY(0).setDuration(500).start();
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startLoading();
    }

    @Override
    public void refreshApp(AppData data) {
        adapter.refreshApp(data);

    }

    @Override
    public void setPresenter(AppListContract.Presenter presenter) {
        this.presenter = presenter;

    }

    // Adds a preload entry for each social app that is installed outside but not yet cloned.
    private void addPreloadButtons(List<AppData> list) {
        boolean hasWhatsApp = false;
        boolean hasFacebook = false;
        boolean hasInstagram = false;

        try {
            // Prefs default to false, and an exception leaves all three false, so every package is
            // considered.
            hasWhatsApp = Prefs.get("com.whatsapp", false);
            hasFacebook = Prefs.get("com.facebook.katana", false);
            hasInstagram = Prefs.get("com.instagram.android", false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        List<String> needAddAppsPkg = new ArrayList<>();
        if (!hasWhatsApp) {
            needAddAppsPkg.add("com.whatsapp");
        }
        if (!hasFacebook) {
            needAddAppsPkg.add("com.facebook.katana");
        }
        if (!hasInstagram) {
            needAddAppsPkg.add("com.instagram.android");
        }
        for (int i = 0; i < needAddAppsPkg.size(); i++) {

            // A tile is built only when the app is installed on the device, and its name, path,
            // version and icon are copied from that installed copy.
            AppUtils.AppInfo appInfo = AppUtils.getAppInfo(needAddAppsPkg.get(i));
            if (VirtualCore.get().b(needAddAppsPkg.get(i), 0) == null && appInfo != null) {
                PreloadAppButton button = new PreloadAppButton(this);
                button.setName(getString(R.string.proload) + " " + appInfo.getName());
                button.setPkgName(appInfo.getPackageName());
                button.setPackagePath(appInfo.getPackagePath());
                button.setVersionName(appInfo.getVersionName());
                button.setVersionCode(appInfo.getVersionCode());
                button.setIcon(appInfo.getIcon());
                button.setAppInfo(appInfo);
                list.add(button);
            }
        }
    }

    /**
     * Fixed order: secret zone at 0, location at 1, then remove-ads at 2 for non-VIP users.
     * lastSlot tracks the last fixed slot, so gift tiles go right after it.
     */
    @Override
    public void onAppsLoaded(List<AppData> data) {
        // Mutates the presenter's list in place: insertions at the front push the loaded apps
        // back, and preload tiles and the add button go at the end.
        boolean isVip = AppConfig.getInstance().isVip();
        int lastSlot = 0;

        secretZoneButton = new SecretZoneButton(this);
        data.add(0, secretZoneButton);

        modifyLocationButton = new ModifyLocationButton(this);
        data.add(1, modifyLocationButton);
        lastSlot = 1;


        if (!isVip) {
            removeAdsItem = new RemoAds(this);
            data.add(2, removeAdsItem);
            lastSlot = 2;

        }

        List<AdListBean.Data> adList = AppConfig.getInstance().getAdList();
        // The first ad entry is skipped, so gift tiles need at least two entries. Example: a VIP
        // user with three entries gets gift tiles at 2 and 3.
        if (adList != null && adList.size() > 1) {
            for (int i = 1; i < adList.size(); i++) {
                // Data already holds the fixed buttons here, so lastSlot always advances.
                // Example: non-VIP with three ads puts gift tiles at 3 and 4.
                if (!data.isEmpty()) {
                    lastSlot++;
                }
                AdListBean.Data adData = adList.get(i);
                data.add(lastSlot, new GiftsDay(this, adData.getApkName(), adData.getIconUrl(), adData.getGoogleUrl()));
            }
        }
        addPreloadButtons(data);

        AddAppButton addAppButton = new AddAppButton(this);
        // Appending at size() keeps the add button as the last entry.
        data.add(data.size(), addAppButton);
        adapter.setAppList(data);
        hideLoading();
        refreshList();
    }


    @Override
    public void onLoadError(Throwable err) {
        err.printStackTrace();
        hideLoading();
    }


    private void installPreloadApp(PreloadAppButton button) {
        // The storage permission is checked only when both version checks reach 23; a missing
        // permission triggers a request with code 0, and the app is not added on that tap.
        if (Build.VERSION.SDK_INT >= 23 && VirtualCore.get().n() >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 0);
            } else {
                presenter.addApp(button.getAppInfoLite());
            }
        } else {
            presenter.addApp(button.getAppInfoLite());
        }

    }

    private void refreshList() {
    }

    // Drag
    private class DesktopDragCallback extends ItemDragAndSwipeCallback {

        /**
         * Reused for every position lookup so drawing each frame does not allocate.
         */
        int[] location = new int[2];

        RecyclerView.ViewHolder selectedHolder;
        /**
         * Written on each active drag frame in onChildDraw and read once when the drop is handled
         * in clearView.
         */
        boolean overDelete, overSettings;

        public DesktopDragCallback(BaseItemDraggableAdapter adapter) {
            super(adapter);
        }

        @Override
        public void clearView(@org.jetbrains.annotations.NotNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Undoes the 1.2 scale applied when the drag began.
            viewHolder.itemView.setScaleX(1f);
            viewHolder.itemView.setScaleY(1f);
            super.clearView(recyclerView, viewHolder);
            // Only the holder that started the drag triggers a drop action, and only while the
            // bottom area is showing.
            if (selectedHolder == viewHolder) {

                if (bottomArea.getVisibility() == View.VISIBLE) {
                    // The hide is delayed 200ms so the drop can settle before the area slides
                    // away.
                    handler.postDelayed(MainActivity.this::hideBottomArea, 200);
                    List<AppData> models = adapter.getAppList();
                    // Converts the adapter position to a list index by removing the header count.
                    int index = viewHolder.getAdapterPosition() - adapter.getHeaderLayoutCount();
                    AppData model = models.get(index);
                    if (overSettings) {
                        if (checkVipAccess(model)) {
                            presenter.openAppSettings(model.getUserId(), model.getPackageName());
                            eventTracker.logEventWithParam(AnalyticsTracker.analyticsEnabled ? AnalyticsTracker.shortcutPrefix + model.getPackageName() : AnalyticsTracker.shortcutPrefix, model.getPackageName());
                        }
                    } else if (overDelete) {
                        confirmDeleteApp(index);
                        eventTracker.logEventWithParam(AnalyticsTracker.analyticsEnabled ? AnalyticsTracker.deletePrefix + model.getPackageName() : AnalyticsTracker.deletePrefix, model.getPackageName());
                    }
                }

                // Cleared so the next drag of this same holder is treated as new in
                // onSelectedChanged.
                selectedHolder = null;
            }
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            try {
                // A header or footer position gives an index outside the list; the
                // IndexOutOfBoundsException is caught and the default flags are used.
                int index = viewHolder.getAdapterPosition() - adapter.getHeaderLayoutCount();
                if (adapter.getAppList() == null) {
                    return super.getMovementFlags(recyclerView, viewHolder);
                }
                AppData data = adapter.getAppList().get(index);
                LogUtils.e("datagetName:" + data.getName());
                // Zero flags make fixed tiles impossible to drag at all.
                if (!data.canReorder()) {
                    return makeMovementFlags(0, 0);
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            return super.getMovementFlags(recyclerView, viewHolder);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            // Zones are tested only while the finger is down and dragging, not while the item
            // animates back after release.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
                // The location array is reused for each view. Coordinates are the dragged tile's
                // top-left corner, which already holds the drag offset as the view's translation.
                viewHolder.itemView.getLocationInWindow(location);
                int x = location[0];
                int y = location[1];
                bottomArea.getLocationInWindow(location);
                // A tile whose top is more than one bottom-area height above that area is in
                // neither zone. Example: area top 1800 and height 200, so a tile at y 1500 is in
                // neither zone, while one at y 1650 is inside.
                if (y < location[1] - bottomArea.getHeight()) {
                    overSettings = false;
                    overDelete = false;
                    deleteText.setTextColor(getResources().getColor(R.color.unselected_color));
                    enterSettingText.setTextColor(getResources().getColor(R.color.unselected_color));
                } else {
                    deleteArea.getLocationInWindow(location);
                    // Inside the zone, a tile left of the delete area's left edge selects
                    // settings, and any other position selects delete; the text colours mark the
                    // chosen side.
                    if (x < location[0]) {
                        overSettings = true;
                        overDelete = false;
                        enterSettingText.setTextColor(getResources().getColor(R.color.selected_desktop));
                        deleteText.setTextColor(getResources().getColor(R.color.unselected_color));
                    } else {
                        overDelete = true;
                        overSettings = false;
                        deleteText.setTextColor(getResources().getColor(R.color.selected_delete));
                        enterSettingText.setTextColor(getResources().getColor(R.color.unselected_color));
                    }
                }
            }
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Runs once per new drag: the holder is enlarged, and the bottom area slides in if it
            // is hidden.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && selectedHolder != viewHolder) {
                selectedHolder = viewHolder;
                viewHolder.itemView.setScaleX(1.2f);
                viewHolder.itemView.setScaleY(1.2f);
                if (bottomArea.getVisibility() == View.GONE) {
                    showBottomArea();
                }
            }
            super.onSelectedChanged(viewHolder, actionState);
        }
    }

    /**
     * Purchase acknowledgement needs no action here; VIP state is set from onBillingReady.
     */
    @Override
    public void onPurchaseAcknowledged() {

    }

    /**
     * A failed purchase leaves the screen unchanged.
     */
    @Override
    public void onPurchaseFailed(int responseCode) {

    }
}
