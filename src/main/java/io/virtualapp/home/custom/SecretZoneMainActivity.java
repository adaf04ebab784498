/*
 * Runs a launcher-style grid of app entries for the secret zone, backed by an AppListContract
 * presenter that loads, adds, opens and deletes entries and reports back through the View methods
 * here. onCreate binds views, builds the grid, popup menu and exit dialog, then constructs
 * HomeAppPresenter; presenter is assigned only in setPresenter, so the calls that follow rely on
 * that having happened during construction. Tapping an entry opens a feature screen or launches
 * the app after a VIP check on its user id. Dragging an entry reveals a bottom bar whose settings
 * and delete zones are tracked in AppDragCallback and acted on when the item is dropped.
 */
package io.virtualapp.home.custom;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.game.virtual.controller.AdsManager;
import com.game.virtual.dialog.ExitCallDialog;
import com.lody.virtual.c_2;
import com.lody.virtual.client.i.e_2;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

import io.virtualapp.R;
import io.virtualapp.about.AboutActivity;
import io.virtualapp.abs.ui.TaskRunner;
import io.virtualapp.abs.ui.VActivity;
import io.virtualapp.config.AppConfig;
import io.virtualapp.dialog.VipTipDialogView;
import io.virtualapp.helper.AppLauncher;
import io.virtualapp.helper.AnalyticsTracker;
import io.virtualapp.home.AppListContract;
import io.virtualapp.home.ListAppActivity;
import io.virtualapp.home.adapters.decorations.ItemOffsetDecoration;
import io.virtualapp.home.location.LocationSettingsActivity;
import io.virtualapp.home.models.AddAppButton;
import io.virtualapp.home.models.AppData;
import io.virtualapp.home.models.AppInfoLite;
import io.virtualapp.home.models.EmptyAppData;
import io.virtualapp.home.models.GiftsDay;
import io.virtualapp.home.models.ModifyLocationButton;
import io.virtualapp.home.models.MultiplePackageAppData;
import io.virtualapp.home.models.PackageAppData;
import io.virtualapp.home.models.SecretZoneButton;
import io.virtualapp.widgets.TwoGearsView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SecretZoneMainActivity extends VActivity implements AppListContract.View, GoogleBillingListener.GoogleCallback {
    private static final String TAG = SecretZoneMainActivity.class.getSimpleName();

    private TwoGearsView loadingView;
    private RecyclerView launcherList;

    private View menuButton;
    private View removeAdsButton;
    private View updateButton;

    private PopupMenu popupMenu;
    private MainAdapter adapter;
    private AppListContract.Presenter presenter;
    private View bottomArea;
    private TextView enterSettingText;
    private View deleteAppArea;
    private TextView deleteAppText;
    /**
     * Main-looper handler, used to delay hiding the bottom bar after a drop.
     */
    private Handler handler;
    private SecretZoneButton secretZoneButton;
    private ModifyLocationButton modifyLocationButton;
    private AnalyticsTracker analytics;
    private BasePopupView exitDialog;

    /**
     * Set in onCreate and holds the most recently created instance, until that one is destroyed.
     */
    private static SecretZoneMainActivity instance;

    /**
     * Does nothing while no instance is alive.
     */
    public static void sendToBackground() {
        // moveTaskToBack(true) moves the whole task behind others regardless of whether this
        // activity is its root.
        if (instance != null) instance.moveTaskToBack(true);
    }


    private void bindViews() {
        loadingView = findViewById(R.id.pb_loading_app);
        launcherList = findViewById(R.id.home_launcher);
        menuButton = findViewById(R.id.home_menu);
        removeAdsButton = findViewById(R.id.home_remove_ads);
        updateButton = findViewById(R.id.home_update);
        // VIP users never see the remove-ads and upgrade buttons; onRestart repeats this for users
        // who become VIP while away.
        if (AppConfig.getInstance().isVip()) {
            removeAdsButton.setVisibility(View.GONE);
            updateButton.setVisibility(View.GONE);
        }
        bottomArea = findViewById(R.id.bottom_area);
        enterSettingText = findViewById(R.id.enter_app_setting_text);
        deleteAppArea = findViewById(R.id.delete_app_area);
        deleteAppText = findViewById(R.id.delete_app_text);
    }


    private void initExitDialog() {
        ExitCallDialog xPopupView = new ExitCallDialog(this, this);
        exitDialog = new XPopup.Builder(this)
                .hasShadowBg(true)
                .autoDismiss(false)
                .asCustom(xPopupView)
        ;
    }

    private void initRecycler() {
        launcherList.setHasFixedSize(true);
        // Three-column grid; the 5 dp header and 60 dp footer added below are extra adapter rows,
        // so data indexes and adapter positions differ by getHeaderLayoutCount.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        launcherList.setLayoutManager(layoutManager);
        adapter = new MainAdapter(R.layout.item_launcher_app, null);
        View footerView = new View(this);
        footerView.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TaskRunner.dpToPx(this, 60)));
        launcherList.setAdapter(adapter);
        adapter.setFooterView(footerView);
        View topView = new View(this);
        topView.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TaskRunner.dpToPx(this, 5)));
        adapter.addHeaderView(topView);
        ItemDragAndSwipeCallback dragAndDropCallback = new AppDragCallback(adapter);

        // Drag and drop related
        // The touch helper uses AppDragCallback, so the drop zones work. enableDragItem must
        // receive this same helper.
        ItemTouchHelper touchHelper = new ItemTouchHelper(dragAndDropCallback);
        // The same helper is given to enableDragItem so the adapter's long-press drag starts
        // through AppDragCallback.
        touchHelper.attachToRecyclerView(launcherList);
        adapter.enableDragItem(touchHelper);

        launcherList.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.desktop_divider));
        adapter.setOnItemClickListener((adp, view, position) -> {
            AppData model = adapter.getAppList().get(position);
            // Entries still loading ignore taps until their state changes.
            if (model.isLoading()) {
                return;
            }
            if (model instanceof AddAppButton) {
                openAppPicker();
                analytics.logEventWithParam(AnalyticsTracker.mainCloneEvent, AnalyticsTracker.mainCloneEvent);
            } else if (model instanceof ModifyLocationButton) {
                openTargetActivity(2);
                analytics.logEventWithParam(AnalyticsTracker.modifyLocationEvent, AnalyticsTracker.modifyLocationEvent);
            } else if (model instanceof SecretZoneButton) {
                openTargetActivity(3);
                analytics.logEventWithParam(AnalyticsTracker.secretZoneEvent, AnalyticsTracker.secretZoneEvent);
            } else if (model instanceof GiftsDay) {
            }
            if (position != 0) {
                // Converts the data index to an adapter position by adding the header rows; with
                // one header, data index 2 refreshes adapter row 3.
                adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
            }
            // Entries under a non-zero user id are blocked for non-VIP users, who get the VIP
            // prompt instead of the app launching.
            if (!checkUserAccess(model)) {
                return;
            }
            presenter.openApp(model);
            adapter.refreshApp(model);
            // When per-package analytics is off, the event name is just the prefix and the package
            // only goes into the parameter.
            analytics.logEventWithParam(AnalyticsTracker.analyticsEnabled ? AnalyticsTracker.openPrefix + model.getPackageName() : AnalyticsTracker.openPrefix,
                    model.getPackageName() + ",userId:" + model.getUserId());
        });
    }

    private void initMenu() {

        // The light AppCompat theme wrapper styles the popup independently of the activity theme.
        popupMenu = new PopupMenu(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light), menuButton);
        Menu menu = popupMenu.getMenu();
        // Must run before items are added; it makes the icons set on each item below visible in
        // the overflow menu.
        setIconsVisible(menu, true);
        menu.add(R.string.kill_all_app)
                .setIcon(R.drawable.ic_speed_up)
                .setOnMenuItemClickListener(item -> {
                    e_2.h().g();
                    Toast.makeText(this, "Memory release complete!", Toast.LENGTH_SHORT).show();
                    analytics.logEventWithParam(AnalyticsTracker.speedUpEvent, AnalyticsTracker.speedUpEvent);
                    return true;
                });
        menu.add(getString(R.string.rating))
                .setIcon(R.drawable.ic_rating)
                .setOnMenuItemClickListener(item -> {
                    analytics.logEventWithParam(AnalyticsTracker.appRatingEvent, AnalyticsTracker.appRatingEvent);
                    AppLauncher.openStore(AppUtils.getAppPackageName());
                    return true;
                });
        menu.add(getString(R.string.about_us))
                .setIcon(R.drawable.ic_about_us)
                .setOnMenuItemClickListener(item -> {
                    analytics.logEventWithParam(AnalyticsTracker.aboutUsEvent, AnalyticsTracker.aboutUsEvent);
                    ActivityUtils.startActivity(AboutActivity.class);
                    return true;
                });
        menuButton.setOnClickListener(v -> {
            popupMenu.show();
            analytics.logEventWithParam(AnalyticsTracker.appMenuEvent, AnalyticsTracker.appMenuEvent);
        });
        updateButton.setOnClickListener(v -> {
            // Target 4 falls through to the introduction screen branch in openTargetActivity.
            openTargetActivity(4);
            analytics.logEventWithParam(AnalyticsTracker.appLockEvent, AnalyticsTracker.appLockEvent);
        });
        removeAdsButton.setOnClickListener(v -> {
            analytics.logEventWithParam(AnalyticsTracker.removeAdsEvent, AnalyticsTracker.removeAdsEvent);
            ActivityUtils.startActivity(FeatureUpgradeActivity.class);
        });
    }

    private void openAppPicker() {
        ListAppActivity.start(this);
    }

    private class AppDragCallback extends ItemDragAndSwipeCallback {
        /**
         * The holder currently being dragged, set in onSelectedChanged; clearView only acts on
         * drops of this same holder and then resets it.
         */
        RecyclerView.ViewHolder pressedHolder;
        /**
         * Drop-zone flags updated on every drag frame by onChildDraw and read once by clearView
         * when the item is released.
         */
        boolean isOverSettings;
        boolean isOverDelete;
        /**
         * Reused buffer for getLocationInWindow to avoid allocating on every drag frame; it is
         * overwritten in turn with the item, bottom bar and delete area positions.
         */
        int[] position = new int[2];

        public AppDragCallback(BaseItemDraggableAdapter adapter) {
            super(adapter);
        }

        @Override
        public void clearView(@org.jetbrains.annotations.NotNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Undoes the 1.2× enlargement applied when the drag started.
            viewHolder.itemView.setScaleX(1);
            viewHolder.itemView.setScaleY(1);
            super.clearView(recyclerView, viewHolder);
            if (pressedHolder == viewHolder) {
                if (bottomArea.getVisibility() == View.VISIBLE) {
                    // Hiding is delayed 200 ms so the bar stays visible briefly after the drop.
                    handler.postDelayed(SecretZoneMainActivity.this::hideBottomArea, 200);
                    List<AppData> arrayList = adapter.getAppList();
                    // Subtracts the header rows to turn the adapter position back into an index
                    // into the app list.
                    int pressedPosition = viewHolder.getAdapterPosition() - adapter.getHeaderLayoutCount();
                    AppData data = arrayList.get(pressedPosition);
                    if (isOverSettings) {
                        // The settings shortcut goes through the same VIP user-id check as
                        // tapping; deletion does not, and asks for confirmation instead.
                        if (checkUserAccess(data)) {
                            presenter.openAppSettings(data.getUserId(), data.getPackageName());
                            analytics.logEventWithParam(AnalyticsTracker.analyticsEnabled ? AnalyticsTracker.shortcutPrefix + data.getPackageName() : AnalyticsTracker.shortcutPrefix,
                                    data.getPackageName());
                        }
                    } else if (isOverDelete) {
                        confirmDeleteApp(pressedPosition);
                        analytics.logEventWithParam(AnalyticsTracker.analyticsEnabled ? AnalyticsTracker.deletePrefix + data.getPackageName() : AnalyticsTracker.deletePrefix,
                                data.getPackageName());
                    }
                }
                pressedHolder = null;
            }
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            try {
                // Header and footer rows map to indexes outside the app list; the resulting
                // IndexOutOfBoundsException is caught so those rows fall back to the default
                // flags.
                int pressedPosition = viewHolder.getAdapterPosition() - adapter.getHeaderLayoutCount();
                AppData data = adapter.getAppList().get(pressedPosition);
                LogUtils.e("datagetName:" + data.getName());
                if (!data.canReorder()) {
                    // Zero drag and swipe flags stop fixed entries from being picked up at all.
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
            // Zones are only tracked while the user's finger is still dragging, not while the item
            // settles back after release.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
                viewHolder.itemView.getLocationInWindow(position);
                // The dragged item's top-left in window coordinates; its translation is the drag offset.
                int x = position[0];
                int y = position[1];
                bottomArea.getLocationInWindow(position);
                // The zone starts one bar height above the bar's top. For example, with the bar's
                // top at 1800 and height 200, any item top at 1600 or lower on screen counts as
                // inside.
                if (y >= position[1] - bottomArea.getHeight()) {
                    deleteAppArea.getLocationInWindow(position);
                    // Inside the zone, the item's left edge decides the target: left of the delete
                    // area means settings, at or past it means delete.
                    if (x < position[0]) {
                        isOverDelete = false;
                        isOverSettings = true;
                        enterSettingText.setTextColor(getResources().getColor(R.color.selected_desktop));
                        deleteAppText.setTextColor(getResources().getColor(R.color.unselected_color));
                    } else {
                        isOverDelete = true;
                        isOverSettings = false;
                        deleteAppText.setTextColor(getResources().getColor(R.color.selected_delete));
                        enterSettingText.setTextColor(getResources().getColor(R.color.unselected_color));
                    }
                } else {
                    isOverDelete = false;
                    isOverSettings = false;
                    deleteAppText.setTextColor(getResources().getColor(R.color.unselected_color));
                    enterSettingText.setTextColor(getResources().getColor(R.color.unselected_color));
                }
            }
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // The holder check stops repeated drag-state callbacks for the same item from
            // re-scaling it or re-showing the bar.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && pressedHolder != viewHolder) {
                pressedHolder = viewHolder;
                viewHolder.itemView.setScaleX(1.2f);
                viewHolder.itemView.setScaleY(1.2f);
                if (bottomArea.getVisibility() == View.GONE) {
                    showBottomArea();
                }
            }
            super.onSelectedChanged(viewHolder, actionState);
        }
    }

    @Override
    public void hideBottomArea() {
        ObjectAnimator animator;
        // Starting from 0 and animating to the bar's own height slides it fully off the bottom
        // over 500 ms.
        bottomArea.setTranslationY(0);
        animator = ObjectAnimator.ofFloat(bottomArea, "translationY", 0, bottomArea.getHeight());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility is set to GONE on both end and cancel so onSelectedChanged can show
                // the bar again on the next drag.
                bottomArea.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                bottomArea.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setDuration(500);
        animator.start();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SecretZoneMainActivity.class);
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one;
        // NEW_TASK allows starting from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 5 returns the picker's selection; each chosen app is handed to the presenter,
        // which reports back through onAppAdded.
        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<AppInfoLite> appList = data.getParcelableArrayListExtra("va.extra.APP_INFO_LIST");

                if (appList != null) {
                    for (AppInfoLite info : appList) {
                        presenter.addApp(info);
                    }
                }
            }

            // Runs for request 5 whether or not the picker returned apps.
            AdsManager.getInstance(this).showInterstitialAd(AdsManager.AD_TYPE_THIRD, this);
        } else if (requestCode == 6 && resultCode == RESULT_OK) {
            String pkg = data.getStringExtra("pkg");
            // -1 is the fallback when the result carries no user id.
            int userId = data.getIntExtra("user_id", -1);
            e_2.h().a(userId, pkg);
            analytics.logEventWithParam(AnalyticsTracker.analyticsEnabled ? AnalyticsTracker.openPrefix + pkg : AnalyticsTracker.openPrefix,
                    pkg + ",userId:" + userId);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of running the default back handling.
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate, so this activity opens with no transition animation.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        // Recorded before any setup so sendToBackground works as soon as the activity exists.
        instance = this;
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimary));
        setContentView(R.layout.activity_secret);
        analytics = AnalyticsTracker.getInstance(this);
        handler = new Handler(Looper.getMainLooper());
        // Views must be bound before initRecycler and initMenu, which attach adapters and
        // listeners to them.
        bindViews();
        initRecycler();
        initMenu();
        initExitDialog();
        new HomeAppPresenter(this);
        presenter.loadApps();
        presenter.start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the static field; clearing only our own
        // reference keeps that one reachable.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Non-VIP users keep the ads and buttons; VIP users lose them here even if they upgraded
        // while this activity was stopped.
        if (!AppConfig.getInstance().isVip()) {
            return;
        }
        AdsManager.getInstance(this).hideTemplates();
        removeAdsButton.setVisibility(View.GONE);
        updateButton.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean checkUserAccess(AppData data) {
        int userId = data.getUserId();
        // User id 0 always passes; for example, user id 1 passes only for VIP users.
        if (userId > 0 && !AppConfig.getInstance().isVip()) {
            VipTipDialogView attachPopupView =
                    new VipTipDialogView(getContext());
            new XPopup.Builder(getContext())
                    .hasShadowBg(true)
                    .autoDismiss(true)
                    .asCustom(attachPopupView).show();
            return false;
        }
        return true;
    }

    private void createShortcutAt(int index) {

        AppData data = adapter.getAppList().get(index);

        // Only package-backed entries can get shortcuts; buttons and placeholders are skipped.
        if ((data instanceof PackageAppData) || (data instanceof MultiplePackageAppData)) {
            presenter.createShortcut(data.getUserId(), data.getPackageName());
        }
    }


    private void openTargetActivity(int target) {
        if (target == 2) {
            // Each feature goes straight to its settings or pattern screen once unlocked,
            // otherwise to its unlock screen.
            if (AppConfig.getInstance().isVirtualGpsOpen()) {
                startActivity(new Intent(this, LocationSettingsActivity.class));
            } else {
                startActivity(new Intent(this, VirtualGPS.class));
            }
        } else if (target == 3) {
            if (AppConfig.getInstance().isSecretZoneOpen()) {
                startActivity(new Intent(this, SecretZonePatternActivity.class));
            } else {
                startActivity(new Intent(this, SecretZone.class));
            }
        } else {
            // Every other target, such as 4 from the upgrade button, opens the introduction page
            // at that index.
            Intent intent = new Intent(this, IntroductionActivity.class);
            intent.putExtra(IntroductionActivity.EXTRA_INTRODUCTION_INDEX, target);
            ActivityUtils.startActivity(intent);
        }
    }


    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingView.stopLoading();
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startLoading();
    }

    @Override
    public void onLoadError(Throwable error) {
        error.printStackTrace();
        hideLoading();
    }

    @Override
    public void setPresenter(AppListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAppsLoaded(List<AppData> dataList) {
        // The add button is appended to the list the presenter passed in, so it always sits after
        // the loaded apps.
        dataList.add(new AddAppButton(this));
        adapter.setAppList(dataList);
        hideLoading();
    }

    @Override
    public void refreshApp(AppData data) {
        adapter.refreshApp(data);
    }

    @Override
    public void onAppAdded(AppData data) {
        List<AppData> dataList = adapter.getAppList();
        boolean added = false;
        // A new app fills the first EmptyAppData placeholder if one exists, keeping the grid
        // compact; only when none exists is it appended.
        for (int index = 0; index < dataList.size(); index++) {
            AppData appModel = dataList.get(index);
            if (appModel instanceof EmptyAppData) {
                adapter.replaceApp(index, data);
                added = true;
                break;
            }
        }
        if (!added) {
            adapter.addApp(data);
            // getItemCount includes the header and footer, so this scrolls to the footer row just
            // past the new entry.
            launcherList.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void removeApp(AppData data) {
        adapter.removeApp(data);
    }

    private static void setIconsVisible(Menu menu, boolean visible) {
        try {
            // setOptionalIconsVisible is not public on the menu implementation, so it is found and
            // invoked reflectively; if it is missing, the error is logged and the menu simply
            // shows no icons.
            Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
            m.setAccessible(true);
            m.invoke(menu, visible);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmDeleteApp(int position) {
        // The entry is captured when the dialog opens, so the presenter deletes that entry even if
        // the list shifts before the user confirms.
        AppData data = adapter.getAppList().get(position);
        new AlertDialog.Builder(this)
                .setTitle(R.string.tip_delete)
                .setMessage(getString(R.string.text_delete_app, data.getName()))
                .setPositiveButton(android.R.string.yes, (dialog, which) -> presenter.deleteApp(data))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    @Override
    public void showGmsInstallDialog() {
        if (!c_2.c()) {
            return;
        }
        if (c_2.b()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.tip)
                .setMessage(R.string.text_install_gms)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> defer().when(() -> {
                    c_2.a(0);
                }).done(v -> {
                    presenter.loadApps();
                }))
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .show();
    }

    @Override
    public void showEngineNotice() {
        // The intent is built before the dialog so the button only has to launch it; a failed
        // launch is logged and the dialog still closes.
        Intent intent = com.lody.virtual.e.a_2.a(this);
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
                })
                .show();
    }

    @Override
    public void showBottomArea() {
        // Starts one bar height below its resting place and slides up to 0 over 500 ms, the
        // reverse of hideBottomArea.
        bottomArea.setTranslationY(bottomArea.getHeight());
        bottomArea.setVisibility(View.VISIBLE);
        bottomArea.animate().translationY(0).setDuration(500).start();
    }

    @Override
    public void onBillingReady() {
    }

    @Override
    public void onPurchaseFailed(int errCode) {
    }

    @Override
    public void onPurchaseAcknowledged() {

    }
}
