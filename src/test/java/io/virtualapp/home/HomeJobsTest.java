/*
 * Runs the home-screen features through the real activities. JobsTestSupport helpers install
 * device apps, start home, tap, drag and read the grid, while VirtualCore holds the clones and
 * reports which are running. Each test installs device apps and clones before starting home.
 * Results of the picker and permission screens are fed back to home by hand with receiveResult.
 * For unpaid users the grid starts with the secret-zone, location and remove-ads tiles, so clones
 * begin at index 3 and the add tile is last.
 */
package io.virtualapp.home;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingStandIn;
import com.game.virtual.controller.AdsManager;
import com.game.virtual.dialog.RatingDialog;
import com.google.android.gms.ads.AdListener;
import com.lody.virtual.client.core.VirtualCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.virtualapp.JobsTestSupport;
import io.virtualapp.R;
import io.virtualapp.about.AboutActivity;
import io.virtualapp.about.WebActivity;
import io.virtualapp.appstart.StartVip;
import io.virtualapp.config.AppConfig;
import io.virtualapp.dialog.GuideDialogView;
import io.virtualapp.dialog.VipTipDialogView;
import io.virtualapp.home.custom.MainActivity;
import io.virtualapp.home.custom.MainAdapter;
import io.virtualapp.home.models.AddAppButton;
import io.virtualapp.home.models.AppData;
import io.virtualapp.home.models.ModifyLocationButton;
import io.virtualapp.home.models.MultiplePackageAppData;
import io.virtualapp.home.models.PreloadAppButton;
import io.virtualapp.home.models.RemoAds;
import io.virtualapp.home.models.SecretZoneButton;

import static io.virtualapp.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen jobs, run from the launcher as the app joins its classes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class HomeJobsTest {
    /**
     * The test application, whose shadow keeps the queue of started activities and the granted
     * permissions.
     */
    private Application app;

    /**
     * Runs before each test and resets through JobsTestSupport.freshProcess() before any app is
     * installed.
     */
    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        JobsTestSupport.freshProcess();
    }

    @Test
    public void startOpensTheHomeGridFromTheLauncher() {
        installDeviceApp(ALPHA);
        VirtualCore.get().installPackage(ALPHA);
        installDeviceApp("com.whatsapp");
        // ALPHA is on the device and cloned, so it gets a tile. com.whatsapp is only on the
        // device, and the preload tile follows ALPHA.
        MainActivity home = startHomeController().get();
        List<AppData> grid = grid(home);
        assertTrue(grid.get(0) instanceof SecretZoneButton);
        assertTrue(grid.get(1) instanceof ModifyLocationButton);
        assertTrue(grid.get(2) instanceof RemoAds);
        assertEquals(ALPHA, grid.get(3).getPackageName());
        assertTrue(grid.get(4) instanceof PreloadAppButton);
        assertTrue(grid.get(5) instanceof AddAppButton);
        assertEquals(6, grid.size());
        // An unpaid start opens the StartVip offer. One second of main-looper time later, the
        // native ad template is visible with its "Ad" label.
        assertStarted(StartVip.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup ad = home.findViewById(R.id.my_template);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());
    }

    @Test
    public void vipUserGetsNoRemoveAdsTileNoOfferAndOpensHigherUsers() {
        installDeviceApp(ALPHA);
        VirtualCore.get().installPackage(ALPHA);
        VirtualCore.get().installPackageAsUser(1, ALPHA);
        BillingStandIn.addPurchase("vip_year", "subs");
        AppConfig.getInstance().setVip(true);
        MainActivity home = startHomeController().get();
        List<AppData> grid = grid(home);
        // With VIP the remove-ads tile is gone, so the grid is secret zone, location, ALPHA user
        // 0, ALPHA user 1 and the add tile: 5 tiles, with the user-1 clone at index 3. No offer
        // screen is started, and tapping that clone runs it.
        assertEquals(5, grid.size());
        assertEquals(1, grid.get(3).getUserId());
        assertNull(shadowOf(app).getNextStartedActivity());
        tap(home, 3);
        assertTrue(VirtualCore.get().isAppRunning(ALPHA, 1));
    }

    @Test
    public void cloneTwoPickedAppsThenTheSameAppAgainIntoUserOne() {
        installDeviceApp(ALPHA);
        installDeviceApp(BETA);
        MainActivity home = startHome();
        boolean[] interstitialShown = {false};
        // Set on interstitial 3 before picking, to record whether cloning shows it.
        AdsManager.getInstance(home).getInterstitialAd(3).setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                interstitialShown[0] = true;
            }
        });

        Intent picked = pick(home, ALPHA, BETA);
        List<AppData> grid = grid(home);
        // Both picked apps appear at 3 and 4 while still loading, in either order. The check
        // therefore puts the two names in a fixed order before comparing.
        waitUntil(() -> grid.size() == 6 && grid.get(3).isLoading() && grid.get(4).isLoading());
        assertEquals(ALPHA + BETA, grid.get(3).getPackageName().equals(ALPHA)
                ? ALPHA + grid.get(4).getPackageName() : grid.get(4).getPackageName() + grid.get(3).getPackageName());
        assertTrue(interstitialShown[0]);
        waitUntil(() -> !grid.get(3).isLoading() && !grid.get(4).isLoading());
        // Once loaded, new clones are marked first-open and show the dot.
        assertTrue(grid.get(3).isFirstOpen() && grid.get(4).isFirstOpen());
        assertEquals(View.VISIBLE, holder(home, 3).itemView.findViewById(R.id.item_first_open_dot).getVisibility());

        // A second pick of ALPHA, which already has a user-0 clone, adds a MultiplePackageAppData
        // for user 1 at index 5, before the add tile. Its space label shows 2.
        shadowOf(home).receiveResult(picked, Activity.RESULT_OK, pickResult(ALPHA));
        waitUntil(() -> grid.size() == 7);
        assertTrue(grid.get(5) instanceof MultiplePackageAppData);
        assertEquals(1, grid.get(5).getUserId());
        waitUntil(() -> !grid.get(5).isLoading());
        assertEquals("2", ((TextView) holder(home, 5).itemView.findViewById(R.id.item_app_space_idx)).getText().toString());
    }

    @Test
    public void thePickerListsLaunchableAppsButThisOneAndCountsClones() {
        installDeviceApp(ALPHA);
        installDeviceApp("com.example.hidden", 22, false);
        VirtualCore.get().installPackage(ALPHA);
        MainActivity home = startHome();
        ListAppActivity picker = openPicker(home);
        CloneAppListAdapterView list = new CloneAppListAdapterView(picker);
        // Only ALPHA is listed: the package installed with false as its third argument is left
        // out. ALPHA's clone count is 1 from its existing user-0 clone.
        assertEquals(1, list.adapter.getAppList().size());
        assertEquals(ALPHA, list.adapter.getItem(0).packageName);
        assertEquals(1, list.adapter.getItem(0).cloneCount);
    }

    @Test
    public void aPreloadTileAsksForStorageThenClonesTheSocialApp() throws Exception {
        installDeviceApp("com.whatsapp");
        MainActivity home = startHome();
        List<AppData> before = grid(home);
        assertTrue(before.get(3) instanceof PreloadAppButton);
        // The first tap, made without storage permission, only requests READ_EXTERNAL_STORAGE,
        // which the manifest also declares. Nothing is cloned.
        tap(home, 3);
        String storage = Manifest.permission.READ_EXTERNAL_STORAGE;
        assertEquals(storage, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(storage));
        assertNull(VirtualCore.get().b("com.whatsapp", 0));
        shadowOf(app).grantPermissions(storage);
        Thread.sleep(1300);
        tap(home, 3);
        // The grid list object is replaced after cloning, so the wait compares by reference before
        // checking the new tile. whatsapp then takes index 3 and the add tile follows it.
        waitUntil(() -> grid(home) != before && grid(home).get(3).getPackageName() != null);
        assertEquals("com.whatsapp", grid(home).get(3).getPackageName());
        assertTrue(grid(home).get(4) instanceof AddAppButton);
        assertNotNull(VirtualCore.get().b("com.whatsapp", 0));
    }

    @Test
    public void openingAClonePassesThePermissionScreenThenLaunches() {
        // ALPHA requests CAMERA, registered below as a dangerous permission. Tapping its clone
        // therefore opens PermissionRequestActivity for request code 6 instead of launching.
        installDeviceApp(ALPHA, 30, true, Manifest.permission.CAMERA);
        PermissionInfo camera = new PermissionInfo();
        camera.name = Manifest.permission.CAMERA;
        camera.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(app.getPackageManager()).addPermissionInfo(camera);
        VirtualCore.get().installPackage(ALPHA);
        MainActivity home = startHome();
        tap(home, 3);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(6, request.requestCode);
        PermissionRequestActivity screen = Robolectric.buildActivity(PermissionRequestActivity.class, request.intent).setup().get();
        assertFalse(VirtualCore.get().isAppRunning(ALPHA, 0));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // After the grant, the screen's result is handed back to home, which then launches the
        // clone for user 0.
        screen.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(home).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(VirtualCore.get().isAppRunning(ALPHA, 0));
    }

    @Test
    public void higherUsersNeedVipAndTheFeaturedPackageShowsTheGuide() {
        installDeviceApp(ALPHA);
        installDeviceApp("com.mobile.legends");
        VirtualCore.get().installPackage(ALPHA);
        VirtualCore.get().installPackageAsUser(1, ALPHA);
        VirtualCore.get().installPackage("com.mobile.legends");
        MainActivity home = startHome();
        // Unpaid grid: remove-ads at 2, ALPHA user 0 at 3, its user-1 clone at 4,
        // com.mobile.legends at 5, then the add tile.
        assertEquals(1, grid(home).get(4).getUserId());
        // Tapping the user-1 clone without VIP shows the VIP tip instead of launching, and its
        // confirm button opens StartVip.
        tap(home, 4);
        assertFalse(VirtualCore.get().isAppRunning(ALPHA, 1));
        assertTrue(popup() instanceof VipTipDialogView);
        popup().findViewById(R.id.tv_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertStarted(StartVip.class);

        assertEquals("com.mobile.legends", grid(home).get(5).getPackageName());
        // The featured package shows the guide dialog and is not launched.
        tap(home, 5);
        assertTrue(popup() instanceof GuideDialogView);
        assertFalse(VirtualCore.get().isAppRunning("com.mobile.legends", 0));
    }

    @Test
    public void dragToSettingsRequestsAShortcutAndToDeleteRemovesTheClone() throws Exception {
        installDeviceApp(ALPHA);
        installDeviceApp(BETA);
        VirtualCore.get().installPackage(ALPHA);
        VirtualCore.get().installPackage(BETA);
        MainActivity home = startHome();

        // The boolean picks the drop target: false drops on settings, true on delete. The settings
        // screen's shortcut button pins a shortcut whose id is package@user, here ALPHA@0.
        drag(home, 3, false);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(AppSettingActivity.class.getName(), settings.getComponent().getClassName());
        AppSettingActivity screen = Robolectric.buildActivity(AppSettingActivity.class, settings).setup().get();
        screen.findViewById(R.id.app_setting_shortcut).performClick();
        assertEquals("alpha1", app.getSystemService(ShortcutManager.class).getPinnedShortcuts().stream()
                .filter(s -> s.getId().equals(ALPHA + "@0")).findFirst().get().getShortLabel().toString());

        // Dropping BETA on delete asks for confirmation. Confirming removes its user-0 clone,
        // leaving 5 tiles with ALPHA still at 3.
        drag(home, 4, true);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> VirtualCore.get().b(BETA, 0) == null);
        assertEquals(5, grid(home).size());
        assertEquals(ALPHA, grid(home).get(3).getPackageName());
    }

    @Test
    public void dropOutsideTheBottomAreaReorders() throws Exception {
        installDeviceApp(ALPHA);
        installDeviceApp(BETA);
        VirtualCore.get().installPackage(ALPHA);
        VirtualCore.get().installPackage(BETA);
        MainActivity home = startHome();
        // Moving tile 3 onto tile 4 away from the bottom targets swaps ALPHA and BETA and starts
        // no screen.
        move(home, 3, 4);
        assertEquals(BETA, grid(home).get(3).getPackageName());
        assertEquals(ALPHA, grid(home).get(4).getPackageName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void menuSpeedsUpRatesAndOpensAbout() throws Exception {
        installDeviceApp(ALPHA);
        VirtualCore.get().installPackage(ALPHA);
        MainActivity home = startHome();
        tap(home, 3);
        assertTrue(VirtualCore.get().isAppRunning(ALPHA, 0));
        // Discards the intent started by launching ALPHA, so later checks read only intents the
        // menu starts.
        shadowOf(app).getNextStartedActivity();

        // Menu item 0 stops running clones and shows the speed-up toast. Item 1 shows the rating
        // dialog, whose confirm button opens storeUrl. Item 2 opens About, whose privacy row opens
        // WebActivity.
        menu(home, 0);
        assertFalse(VirtualCore.get().isAppRunning(ALPHA, 0));
        assertEquals(home.getString(R.string.speed_up), ShadowToast.getTextOfLatestToast());

        menu(home, 1);
        assertTrue(popup() instanceof RatingDialog);
        popup().findViewById(R.id.tv_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AppConfig.getInstance().storeUrl, shadowOf(app).getNextStartedActivity().getDataString());

        menu(home, 2);
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        screen.findViewById(R.id.about_privacy).performClick();
        assertStarted(WebActivity.class);
    }

    @Test
    public void backRatesOncePerDayThenSendsToBackAndReturnShowsAnAppOpenAd() throws Exception {
        ActivityController<MainActivity> controller = startHomeController();
        MainActivity home = controller.get();
        // The first back press shows the rating dialog, and cancelling it moves the task to the
        // back instead of finishing.
        home.onBackPressed();
        assertTrue(popup() instanceof RatingDialog);
        popup().findViewById(R.id.tv_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(home).isTaskMovedToBack());

        Dialog rating = ShadowDialog.getLatestDialog();
        // A second back press shows no new dialog: the latest dialog is still the closed one.
        home.onBackPressed();
        assertSame(rating, ShadowDialog.getLatestDialog());
        assertFalse(rating.isShowing());
        Object ad = field(AdsManager.getInstance(home), "appOpenAd");
        assertNotNull(ad);
        // Another screen closing leaves the app-open ad on the screen in front.
        Robolectric.buildActivity(AboutActivity.class).create().destroy();
        assertSame(home, field(AdsManager.getInstance(home), "currentActivity"));
        // Bringing home back through stop and restart leaves AdsManager holding a different
        // app-open ad object.
        controller.pause().stop().restart().start().resume();
        assertNotSame(ad, field(AdsManager.getInstance(home), "appOpenAd"));
    }

    @Test
    public void anAppAddedToAnEmptyGridTakesTheFirstPlace() {
        // Empty-list edge case: the added tile becomes the first and only entry.
        MainAdapter adapter = new MainAdapter(R.layout.item_launcher_app, new ArrayList<>());
        AppData tile = new AddAppButton(app);
        adapter.addApp(tile);
        assertEquals(Collections.singletonList(tile), adapter.getAppList());
    }

    private ListAppActivity openPicker(MainActivity home) {
        // Empties the started queue first, then taps the last tile, the add tile. That starts
        // ListAppActivity for request code 5, and the picker is built from that intent.
        drainStarted();
        tap(home, grid(home).size() - 1);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(5, request.requestCode);
        return Robolectric.buildActivity(ListAppActivity.class, request.intent).setup().get();
    }

    /** Picks the packages in the picker opened from the add tile and returns its result to home. */
    private Intent pick(MainActivity home, String... packages) {
        // Each package's row is clicked wherever it appears, and the looper runs before the next
        // package. The picker's result reaches home under a new intent, which is returned so a
        // test can send further results as the same request.
        ListAppActivity picker = openPicker(home);
        CloneAppListAdapterView list = new CloneAppListAdapterView(picker);
        for (String pkg : packages) {
            for (int i = 0; i < list.adapter.getAppList().size(); i++) {
                if (list.adapter.getItem(i).packageName.equals(pkg)) {
                    list.view.findViewHolderForAdapterPosition(i).itemView.performClick();
                }
            }
            ShadowLooper.idleMainLooper();
        }
        picker.findViewById(R.id.list_app_confirm).performClick();
        assertTrue(picker.isFinishing());
        Intent request = new Intent(home, ListAppActivity.class);
        shadowOf(home).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return request;
    }

    /**
     * Pairs the picker's RecyclerView with its CloneAppListAdapter. Idling first lets the list
     * fill before the adapter is read.
     */
    private static class CloneAppListAdapterView {
        final RecyclerView view;
        final io.virtualapp.home.adapters.CloneAppListAdapter adapter;

        CloneAppListAdapterView(Activity picker) {
            ShadowLooper.idleMainLooper();
            view = picker.findViewById(R.id.list_app_recycler);
            adapter = (io.virtualapp.home.adapters.CloneAppListAdapter) view.getAdapter();
        }
    }

    /** The popup view the latest dialog shows. */
    private static View popup() {
        // Idles so a dialog posted by the last action is showing, then takes the first child of
        // its content frame.
        ShadowLooper.idleMainLooper();
        return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    private void assertStarted(Class<?> cls) {
        // Consumes started intents until one names cls, skipping those with no component, and
        // fails if the queue runs out. Intents passed over are no longer available to later
        // checks.
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !cls.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(cls.getName() + " not started", next);
    }
}
