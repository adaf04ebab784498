/*
 * Robolectric tests for the secret zone and fake-location jobs, both reached from home grid tiles
 * 0 and 1. Each test resets singletons through JobsTestSupport.freshProcess, opens home, taps a
 * tile and follows the intent Robolectric recorded with next(), building the target activity from
 * that intent. Access is granted three ways: a rewarded video that stores an expiry time in Prefs,
 * a purchase through BillingStandIn once allowNextPurchase lets it pass, or flags set directly on
 * AppConfig. Pattern screens are driven by synthetic touch events on PatternLockView through
 * draw(), and openZone chains unlock and loading so grid tests start inside the zone.
 */
package io.virtualapp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingStandIn;
import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.game.virtual.controller.AdsManager;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.ipc.VirtualLocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.data.prefs.Prefs;
import io.virtualapp.about.AboutActivity;
import io.virtualapp.abs.ui.TaskRunner;
import io.virtualapp.config.AppConfig;
import io.virtualapp.home.AppSettingActivity;
import io.virtualapp.home.ListAppActivity;
import io.virtualapp.home.custom.MainActivity;
import io.virtualapp.home.custom.SecretZone;
import io.virtualapp.home.custom.SecretZoneMainActivity;
import io.virtualapp.home.custom.SecretZonePatternActivity;
import io.virtualapp.home.custom.VirtualGPS;
import io.virtualapp.home.location.LocationSettingsActivity;
import io.virtualapp.home.models.AppData;
import io.virtualapp.home.models.PrvInstallInfo;

import static io.virtualapp.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The secret-zone and virtual-location jobs, opened from the home grid's tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SecretZoneJobsTest {
    /**
     * Grid indexes of the two feature tiles on home, zone first and location second.
     */
    private static final int ZONE_TILE = 0;
    private static final int LOCATION_TILE = 1;
    private Application app;

    @Before
    public void freshProcess() throws Exception {
        // Runs before each test, so every test gets fresh singletons and billing state.
        app = RuntimeEnvironment.getApplication();
        JobsTestSupport.freshProcess();
    }

    @Test
    public void secretZoneVideoGrantsFifteenMinutesAndOpensThePattern() {
        // The returned intent is reused later to rebuild the same screen as the tile would open
        // it.
        Intent tile = tapTile(startHome(), ZONE_TILE, SecretZone.class);
        SecretZone zone = Robolectric.buildActivity(SecretZone.class, tile).setup().get();
        assertEquals(zone.getString(R.string.btn_rewarded), text(zone, R.id.btnRewarded));
        zone.findViewById(R.id.btnRewarded).performClick();
        next(SecretZonePatternActivity.class);
        assertTrue(zone.isFinishing());
        // The stored value is an absolute expiry time; after subtracting now, it must be over 14
        // and at most 15 minutes, leaving room for the milliseconds spent since the click.
        long expiry = Prefs.get(AdsManager.SECRET_REWARDED_TIME_KEY, 0L) - System.currentTimeMillis();
        assertTrue(expiry > 14 * 60000 && expiry <= 15 * 60000);

        zone = Robolectric.buildActivity(SecretZone.class, tile).setup().get();
        // With just under 15 minutes left, the label shows 14, so remaining time is shown in whole
        // minutes rounded down, and a second click still opens the pattern screen.
        assertEquals(zone.getString(R.string.btn_remaining, 14), text(zone, R.id.btnRewarded));
        zone.findViewById(R.id.btnRewarded).performClick();
        next(SecretZonePatternActivity.class);
    }

    @Test
    public void buyingTheSecretZoneFailsUnpaidAndOnceBoughtTheTileOpensThePattern() throws Exception {
        MainActivity home = startHome();
        SecretZone zone = Robolectric.buildActivity(SecretZone.class, tapTile(home, ZONE_TILE, SecretZone.class)).setup().get();
        // Prices are in micros: 1990000 micros is 1.99. The product is added after the screen is
        // built but before the click, and without allowNextPurchase the first purchase fails.
        BillingStandIn.addProduct("vip_secret_zone", "inapp", 1990000, "$1.99", "USD");
        zone.findViewById(R.id.btnUpgrade).performClick();
        // The failure arrives asynchronously, so the test waits for the logged event rather than
        // checking at once.
        waitUntil(() -> logged("pay_failedSecret"));
        assertFalse(zone.isFinishing() || AppConfig.getInstance().isSecretZoneOpen());

        // Lets one purchase through; success finishes the screen and sets the open flag on
        // AppConfig.
        BillingStandIn.allowNextPurchase();
        zone.findViewById(R.id.btnUpgrade).performClick();
        waitUntil(zone::isFinishing);
        assertTrue(AppConfig.getInstance().isSecretZoneOpen());
        Thread.sleep(1300);
        tapTile(home, ZONE_TILE, SecretZonePatternActivity.class);
    }

    @Test
    public void withNoVideoReadyAToastSaysSo() {
        // Built without a tile intent, and freshProcess has cleared AdsManager, so no video is
        // loaded.
        SecretZone zone = Robolectric.buildActivity(SecretZone.class).setup().get();
        zone.findViewById(R.id.btnRewarded).performClick();
        ShadowLooper.idleMainLooper();
        // The toast's text is read from the android.R.id.message view inside the toast's view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(zone.getString(R.string.No_video), toast.getText().toString());
        assertFalse(zone.isFinishing());
    }

    @Test
    public void firstPatternIsDrawnTwiceAndADifferentSecondDrawingStartsOver() {
        AppConfig.getInstance().setSecretZoneOpen(true);
        Intent tile = tapTile(startHome(), ZONE_TILE, SecretZonePatternActivity.class);
        SecretZonePatternActivity lock = Robolectric.buildActivity(SecretZonePatternActivity.class, tile).setup().get();
        assertEquals(lock.getString(R.string.draw_your_pattern), label(lock));
        // Dots are numbered row * 3 + column: 0-1-2-5 is the top row and then middle right; 0-4-8
        // is the diagonal.
        draw(lock, 0, 1, 2, 5);
        assertEquals(lock.getString(R.string.password_again), label(lock));
        draw(lock, 0, 4, 8);
        assertEquals(lock.getString(R.string.Setup_error), label(lock));
        // After a mismatch, the next drawing counts as a new first pattern, so 0-4-8 drawn here
        // asks again and starts nothing yet.
        draw(lock, 0, 4, 8);
        assertEquals(lock.getString(R.string.password_again), label(lock));
        assertNull(shadowOf(app).getNextStartedActivity());
        draw(lock, 0, 4, 8);
        // The saved pattern is the dot indexes concatenated, so 0-4-8 is stored as "048".
        assertEquals("048", Prefs.get("PatternLock", ""));
        next(SecretZoneMainActivity.class);
    }

    @Test
    public void aWrongPatternShowsRedAndClearsTheRightOneOpensTheZone() throws Exception {
        AppConfig.getInstance().setSecretZoneOpen(true);
        Prefs.put("PatternLock", "3456");
        Intent tile = tapTile(startHome(), ZONE_TILE, SecretZonePatternActivity.class);
        SecretZonePatternActivity lock = Robolectric.buildActivity(SecretZonePatternActivity.class, tile).setup().get();
        // With a pattern already stored, the label asks for it with set_pattern instead of
        // draw_your_pattern.
        assertEquals(lock.getString(R.string.set_pattern), label(lock));
        // A one-element array lets the anonymous listener record onCleared, which proves the wrong
        // drawing was wiped.
        boolean[] cleared = {false};
        ((PatternLockView) lock.findViewById(R.id.pattern_lock_view)).addPatternLockListener(new PatternLockViewListener() {
            public void onStarted() {
            }

            public void onComplete(List<PatternLockView.Dot> list) {
            }

            public void onCleared() {
                cleared[0] = true;
            }

            public void onProgress(List<PatternLockView.Dot> list) {
            }
        });
        draw(lock, 3, 4, 5);
        assertEquals(lock.getString(R.string.Wrong_pattern), label(lock));
        assertEquals(lock.getColor(R.color.red), ((TextView) lock.findViewById(R.id.profile_name)).getCurrentTextColor());
        assertTrue(cleared[0]);
        // Draws the stored "3456": middle row left to right, then bottom left.
        draw(lock, 3, 4, 5, 6);
        next(SecretZoneMainActivity.class);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void secretGridAddsOpensDragsToSettingsReordersAndDeletes() throws Exception {
        installDeviceApp(ALPHA);
        installDeviceApp(BETA);
        // BETA is installed for user 0 and tagged as a zone install, so the zone grid starts with
        // BETA and the add tile.
        VirtualCore.get().installPackage(BETA);
        AppConfig.getInstance().addInstallInfo(new PrvInstallInfo(BETA, 0));
        SecretZoneMainActivity zone = openZone();
        clone(zone, ALPHA);
        // After the clone the grid is BETA, ALPHA and the add tile; waiting for isLoading to clear
        // ensures ALPHA's tile is complete before it is tapped.
        waitUntil(() -> grid(zone).size() == 3 && !grid(zone).get(1).isLoading());
        assertEquals(ALPHA, grid(zone).get(1).getPackageName());

        tap(zone, 1);
        assertTrue(VirtualCore.get().isAppRunning(ALPHA, 0));
        // Drops the launch recorded by the tap so next() below sees the settings screen.
        drainStarted();
        drag(zone, 1, false);
        next(AppSettingActivity.class);

        // Moving ALPHA from index 1 onto index 0 swaps the two apps in the grid.
        move(zone, 1, 0);
        assertEquals(ALPHA, grid(zone).get(0).getPackageName());

        // Index 1 now holds BETA; dropping it on the delete part opens a confirmation dialog whose
        // positive button uninstalls it.
        drag(zone, 1, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> VirtualCore.get().b(BETA, 0) == null && grid(zone).size() == 2);
        assertFalse(AppConfig.getInstance().hasInstallInfo(BETA, 0));
    }

    @Test
    public void theZoneAndHomeEachShowOnlyTheirOwnClones() throws Exception {
        installDeviceApp(ALPHA);
        installDeviceApp(BETA);
        MainActivity home = startHome();
        clone(home, ALPHA);
        // Home's grid holds other entries besides clones, so ALPHA's new tile is index 3 of 5.
        waitUntil(() -> grid(home).size() == 5 && !grid(home).get(3).isLoading());
        SecretZoneMainActivity zone = openZone();
        // Only the add tile: home's ALPHA clone does not appear in the zone.
        assertEquals(1, grid(zone).size());

        clone(zone, BETA);
        waitUntil(() -> grid(zone).size() == 2 && !grid(zone).get(0).isLoading());
        assertEquals(BETA, grid(zone).get(0).getPackageName());
        clone(zone, ALPHA);
        waitUntil(() -> grid(zone).size() == 3 && !grid(zone).get(1).isLoading());
        // ALPHA is already cloned once on home, and its zone tile's number label shows "2".
        assertEquals("2", ((TextView) holder(zone, 1).itemView.findViewById(R.id.item_app_space_idx)).getText().toString());

        // A new process and home check that zone clones stay out of home: still 5 entries, with
        // ALPHA at index 3 for user 0.
        JobsTestSupport.freshProcess();
        List<AppData> homeGrid = grid(startHome());
        assertEquals(5, homeGrid.size());
        assertEquals(ALPHA, homeGrid.get(3).getPackageName());
        assertEquals(0, homeGrid.get(3).getUserId());
    }

    @Test
    public void secretMenuSpeedsUpRatesAndOpensAbout() throws Exception {
        installDeviceApp(ALPHA);
        VirtualCore.get().installPackage(ALPHA);
        AppConfig.getInstance().addInstallInfo(new PrvInstallInfo(ALPHA, 0));
        SecretZoneMainActivity zone = openZone();
        tap(zone, 0);
        assertTrue(VirtualCore.get().isAppRunning(ALPHA, 0));
        drainStarted();
        // Menu entries by position: 0 stops the running clone, 1 starts an intent whose data names
        // this app's package, 2 opens About.
        menu(zone, 0);
        assertFalse(VirtualCore.get().isAppRunning(ALPHA, 0));
        menu(zone, 1);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains(app.getPackageName()));
        menu(zone, 2);
        next(AboutActivity.class);
    }

    @Test
    public void locationVideoGrantsFifteenMinutesAndOpensTheSettings() {
        // Mirrors the zone video test: one video grants 15 minutes, shown as 14 on the next visit.
        Intent tile = tapTile(startHome(), LOCATION_TILE, VirtualGPS.class);
        VirtualGPS gps = Robolectric.buildActivity(VirtualGPS.class, tile).setup().get();
        assertEquals(gps.getString(R.string.btn_rewarded), text(gps, R.id.btnRewarded));
        gps.findViewById(R.id.btnRewarded).performClick();
        next(LocationSettingsActivity.class);
        assertTrue(gps.isFinishing());

        gps = Robolectric.buildActivity(VirtualGPS.class, tile).setup().get();
        assertEquals(gps.getString(R.string.btn_remaining, 14), text(gps, R.id.btnRewarded));
        gps.findViewById(R.id.btnRewarded).performClick();
        next(LocationSettingsActivity.class);
    }

    @Test
    public void upgradeFailsUnpaidAndOnceSubscribedTheTileOpensTheSettings() throws Exception {
        MainActivity home = startHome();
        VirtualGPS gps = Robolectric.buildActivity(VirtualGPS.class, tapTile(home, LOCATION_TILE, VirtualGPS.class)).setup().get();
        // A subscription ("subs") instead of the zone's one-time "inapp" product; 49990000 micros
        // is 49.99.
        BillingStandIn.addProduct("vip_year", "subs", 49990000, "$49.99", "USD");
        gps.findViewById(R.id.btnUpgrade).performClick();
        waitUntil(() -> logged("pay_failedGPS"));
        assertFalse(gps.isFinishing() || AppConfig.getInstance().isVirtualGpsOpen());

        BillingStandIn.allowNextPurchase();
        gps.findViewById(R.id.btnUpgrade).performClick();
        waitUntil(gps::isFinishing);
        assertTrue(AppConfig.getInstance().isVirtualGpsOpen());
        Thread.sleep(1300);
        tapTile(home, LOCATION_TILE, LocationSettingsActivity.class);
    }

    @Test
    public void aClonesFixedLocationIsSetKeptAndReturnedToReal() {
        installDeviceApp(ALPHA);
        VirtualCore.get().installPackage(ALPHA);
        // ALPHA is installed for users 0 and 1, which give rows 0 and 1 of the location list, both
        // first showing the real location.
        VirtualCore.get().installPackageAsUser(1, ALPHA);
        AppConfig.getInstance().setVirtualGpsOpen(true);
        Intent tile = tapTile(startHome(), LOCATION_TILE, LocationSettingsActivity.class);
        LocationSettingsActivity screen = Robolectric.buildActivity(LocationSettingsActivity.class, tile).setup().get();
        String real = screen.getString(R.string.real_location);
        assertEquals(real, row(screen, 0));
        assertEquals(real, row(screen, 1));

        AlertDialog dialog = openRow(screen, 1);
        // The dialog's custom view wraps a group whose first two children are the latitude and
        // longitude fields.
        ViewGroup fields = (ViewGroup) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("48.8584");
        ((EditText) fields.getChildAt(1)).setText("2.2945");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(real, row(screen, 0));
        // The row shows "latitude,longitude"; row 0, the same package for user 0, keeps the real
        // location.
        assertEquals("48.8584,2.2945", row(screen, 1));
        assertEquals(1, VirtualLocationManager.get().getMode(1, ALPHA));
        // A rebuilt screen shows the same value, so the setting outlives the activity.
        screen = Robolectric.buildActivity(LocationSettingsActivity.class, tile).setup().get();
        assertEquals("48.8584,2.2945", row(screen, 1));

        // The negative button resets the clone to the real location, and its mode returns to 0.
        openRow(screen, 1).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(real, row(screen, 1));
        assertEquals(0, VirtualLocationManager.get().getMode(1, ALPHA));
    }

    private SecretZoneMainActivity openZone() throws InterruptedException {
        // Unlock needs the open flag and a stored pattern; "012" is the top row, drawn below.
        AppConfig.getInstance().setSecretZoneOpen(true);
        Prefs.put("PatternLock", "012");
        Intent tile = tapTile(startHome(), ZONE_TILE, SecretZonePatternActivity.class);
        draw(Robolectric.buildActivity(SecretZonePatternActivity.class, tile).setup().get(), 0, 1, 2);
        Intent intent = next(SecretZoneMainActivity.class);
        SecretZoneMainActivity zone = Robolectric.buildActivity(SecretZoneMainActivity.class, intent).setup().get();
        waitUntil(() -> zone.findViewById(R.id.pb_loading_app).getVisibility() == View.GONE);
        // The zone loads its apps twice (loadApps, then start); the runner's next task waits for the second.
        TaskRunner.defer().when(() -> { }).waitSafely();
        // Lets results posted by that task reach the views before the zone is handed back.
        ShadowLooper.idleMainLooper();
        // Clears recorded starts so the calling test's next() sees only its own launches.
        drainStarted();
        return zone;
    }

    /** Taps the grid's add tile, which opens the picker, and returns the picked package to the screen. */
    private static void clone(Activity screen, String pkg) {
        // The add tile is the grid's last entry; tapping it opens the app picker for a result.
        tap(screen, grid(screen).size() - 1);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ListAppActivity.class.getName(), picker.getComponent().getClassName());
        // Delivers the picker's result to the screen as onActivityResult would, carrying the
        // package from pickResult.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, pickResult(pkg));
    }

    private Intent tapTile(MainActivity home, int index, Class<?> opens) {
        // Taps the tile, asserts which activity it started and returns that intent for building
        // the screen.
        tap(home, index);
        return next(opens);
    }

    private Intent next(Class<?> cls) {
        // Idles first so starts posted to the looper are recorded; with none recorded,
        // getNextStartedActivity returns null and the test fails on it.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Draws through the dots (row * 3 + column) with one finger, then lets the 500 ms reset run. */
    private static void draw(Activity lock, int... dots) {
        PatternLockView view = lock.findViewById(R.id.pattern_lock_view);
        // Idles so the view has been laid out; with width and height still 0, every point would
        // fall at the corner.
        ShadowLooper.idleMainLooper();
        float cw = view.getWidth() / 3f;
        float ch = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        // Runs dots.length + 1 events: DOWN on the first dot, MOVE on each later dot and UP
        // repeated on the last, through the Math.min clamp. On a 300 px view, 0-4-8 gives DOWN at
        // (50,50), MOVE at (150,150) and (250,250), then UP at (250,250).
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, (dot % 3 + 0.5f) * cw, (dot / 3 + 0.5f) * ch, 0));
        }
        // Advances the looper 500 ms so the delayed reset after a drawing runs before the caller
        // checks the screen.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static String label(Activity lock) {
        return ((TextView) lock.findViewById(R.id.profile_name)).getText().toString();
    }

    private static String row(LocationSettingsActivity screen, int index) {
        ListView list = screen.findViewById(R.id.location_list);
        // Builds the row from the adapter instead of reading the list's children, so it reflects
        // current data even before the list lays itself out again.
        View row = list.getAdapter().getView(index, null, list);
        return ((TextView) row.findViewById(R.id.item_location)).getText().toString();
    }

    private static AlertDialog openRow(LocationSettingsActivity screen, int index) {
        ListView list = screen.findViewById(R.id.location_list);
        ShadowLooper.idleMainLooper();
        // Uses the child at index as the clicked view, which matches the position only while the
        // list is scrolled to the top; the item id passed is the index.
        list.performItemClick(list.getChildAt(index), index, index);
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
