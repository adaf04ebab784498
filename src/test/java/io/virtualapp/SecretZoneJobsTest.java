package io.virtualapp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.data.prefs.Prefs;
import io.virtualapp.about.AboutActivity;
import io.virtualapp.config.AppConfig;
import io.virtualapp.home.AppSettingActivity;
import io.virtualapp.home.ListAppActivity;
import io.virtualapp.home.custom.MainActivity;
import io.virtualapp.home.custom.MainAdapter;
import io.virtualapp.home.custom.SecretZone;
import io.virtualapp.home.custom.SecretZoneMainActivity;
import io.virtualapp.home.custom.SecretZonePatternActivity;
import io.virtualapp.home.custom.VirtualGPS;
import io.virtualapp.home.location.LocationSettingsActivity;
import io.virtualapp.home.models.AppData;
import io.virtualapp.home.models.AppInfoLite;
import io.virtualapp.splash.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The secret-zone and virtual-location jobs, opened from the home grid's tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SecretZoneJobsTest {
    private static final String ALPHA = "com.example.alpha";
    private static final String BETA = "com.example.beta";
    private static final int ZONE_TILE = 0;
    private static final int LOCATION_TILE = 1;
    private Application app;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setStatic(AppConfig.class, "instance", null);
        setStatic(AdsManager.class, "instance", null);
        BillingStandIn.reset();
    }

    @Test
    public void secretZoneVideoGrantsFifteenMinutesAndOpensThePattern() {
        Intent tile = tapTile(startHome(), ZONE_TILE, SecretZone.class);
        SecretZone zone = Robolectric.buildActivity(SecretZone.class, tile).setup().get();
        assertEquals(zone.getString(R.string.btn_rewarded), text(zone, R.id.btnRewarded));
        zone.findViewById(R.id.btnRewarded).performClick();
        next(SecretZonePatternActivity.class);
        assertTrue(zone.isFinishing());
        long expiry = Prefs.get(AdsManager.SECRET_REWARDED_TIME_KEY, 0L) - System.currentTimeMillis();
        assertTrue(expiry > 14 * 60000 && expiry <= 15 * 60000);

        zone = Robolectric.buildActivity(SecretZone.class, tile).setup().get();
        assertEquals(zone.getString(R.string.btn_remaining, 14), text(zone, R.id.btnRewarded));
        zone.findViewById(R.id.btnRewarded).performClick();
        next(SecretZonePatternActivity.class);
    }

    @Test
    public void buyingTheSecretZoneFailsUnpaidAndOnceBoughtTheTileOpensThePattern() throws Exception {
        MainActivity home = startHome();
        SecretZone zone = Robolectric.buildActivity(SecretZone.class, tapTile(home, ZONE_TILE, SecretZone.class)).setup().get();
        BillingStandIn.addProduct("vip_secret_zone", "inapp", 1990000, "$1.99", "USD");
        zone.findViewById(R.id.btnUpgrade).performClick();
        waitUntil(() -> logged("pay_failedSecret"));
        assertFalse(zone.isFinishing() || AppConfig.getInstance().isSecretZoneOpen());

        BillingStandIn.allowNextPurchase();
        zone.findViewById(R.id.btnUpgrade).performClick();
        waitUntil(zone::isFinishing);
        assertTrue(AppConfig.getInstance().isSecretZoneOpen());
        Thread.sleep(1300);
        tapTile(home, ZONE_TILE, SecretZonePatternActivity.class);
    }

    @Test
    public void withNoVideoReadyAToastSaysSo() {
        SecretZone zone = Robolectric.buildActivity(SecretZone.class).setup().get();
        zone.findViewById(R.id.btnRewarded).performClick();
        ShadowLooper.idleMainLooper();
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
        draw(lock, 0, 1, 2, 5);
        assertEquals(lock.getString(R.string.password_again), label(lock));
        draw(lock, 0, 4, 8);
        assertEquals(lock.getString(R.string.Setup_error), label(lock));
        draw(lock, 0, 4, 8);
        assertEquals(lock.getString(R.string.password_again), label(lock));
        assertNull(shadowOf(app).getNextStartedActivity());
        draw(lock, 0, 4, 8);
        assertEquals("048", Prefs.get("PatternLock", ""));
        next(SecretZoneMainActivity.class);
    }

    @Test
    public void aWrongPatternShowsRedAndClearsTheRightOneOpensTheZone() throws Exception {
        AppConfig.getInstance().setSecretZoneOpen(true);
        Prefs.put("PatternLock", "3456");
        Intent tile = tapTile(startHome(), ZONE_TILE, SecretZonePatternActivity.class);
        SecretZonePatternActivity lock = Robolectric.buildActivity(SecretZonePatternActivity.class, tile).setup().get();
        assertEquals(lock.getString(R.string.set_pattern), label(lock));
        boolean[] cleared = {false};
        ((PatternLockView) lock.findViewById(R.id.pattern_lock_view)).a(new PatternLockViewListener() {
            public void j() {
            }

            public void b(List<PatternLockView.Dot> list) {
            }

            public void k() {
                cleared[0] = true;
            }

            public void c(List<PatternLockView.Dot> list) {
            }
        });
        draw(lock, 3, 4, 5);
        assertEquals(lock.getString(R.string.Wrong_pattern), label(lock));
        assertEquals(lock.getColor(R.color.red), ((TextView) lock.findViewById(R.id.profile_name)).getCurrentTextColor());
        assertTrue(cleared[0]);
        draw(lock, 3, 4, 5, 6);
        next(SecretZoneMainActivity.class);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void secretGridAddsOpensDragsToSettingsReordersAndDeletes() throws Exception {
        installDeviceApp(ALPHA);
        installDeviceApp(BETA);
        VirtualCore.get().installPackage(BETA);
        SecretZoneMainActivity zone = openZone();
        tap(zone, grid(zone).size() - 1);
        Intent picker = shadowOf(zone).getNextStartedActivityForResult().intent;
        assertEquals(ListAppActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<AppInfoLite> picked = new ArrayList<>();
        picked.add(new AppInfoLite(ALPHA));
        shadowOf(zone).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("va.extra.APP_INFO_LIST", picked));
        waitUntil(() -> grid(zone).size() == 3 && !grid(zone).get(1).isLoading());
        assertEquals(ALPHA, grid(zone).get(1).getPackageName());

        tap(zone, 1);
        assertTrue(VirtualCore.get().isAppRunning(ALPHA, 0));
        drainStarted();
        drag(zone, 1, false);
        next(AppSettingActivity.class);

        ItemTouchHelper.Callback callback = dragCallback(zone);
        RecyclerView list = zone.findViewById(R.id.home_launcher);
        RecyclerView.ViewHolder alpha = holder(zone, 1);
        callback.onSelectedChanged(alpha, ItemTouchHelper.ACTION_STATE_DRAG);
        callback.onMove(list, alpha, holder(zone, 0));
        callback.clearView(list, alpha);
        assertEquals(ALPHA, grid(zone).get(0).getPackageName());

        drag(zone, 1, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> VirtualCore.get().b(BETA, 0) == null && grid(zone).size() == 2);
    }

    @Test
    public void secretMenuSpeedsUpRatesAndOpensAbout() throws Exception {
        installDeviceApp(ALPHA);
        VirtualCore.get().installPackage(ALPHA);
        SecretZoneMainActivity zone = openZone();
        tap(zone, 0);
        assertTrue(VirtualCore.get().isAppRunning(ALPHA, 0));
        drainStarted();
        menu(zone, 0);
        assertFalse(VirtualCore.get().isAppRunning(ALPHA, 0));
        menu(zone, 1);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains(app.getPackageName()));
        menu(zone, 2);
        next(AboutActivity.class);
    }

    @Test
    public void locationVideoGrantsFifteenMinutesAndOpensTheSettings() {
        VirtualGPS gps = Robolectric.buildActivity(VirtualGPS.class, tapTile(startHome(), LOCATION_TILE, VirtualGPS.class)).setup().get();
        assertEquals(gps.getString(R.string.btn_rewarded), text(gps, R.id.btnRewarded));
        gps.findViewById(R.id.btnRewarded).performClick();
        next(LocationSettingsActivity.class);
        assertTrue(gps.isFinishing());
    }

    @Test
    public void theRewardWindowShowsWholeMinutesLeftAndLocksWhenPast() {
        Prefs.put(AdsManager.GPS_REWARDED_TIME_KEY, System.currentTimeMillis() + 90000);
        Intent tile = tapTile(startHome(), LOCATION_TILE, VirtualGPS.class);
        VirtualGPS gps = Robolectric.buildActivity(VirtualGPS.class, tile).setup().get();
        assertEquals(gps.getString(R.string.btn_remaining, 1), text(gps, R.id.btnRewarded));
        gps.findViewById(R.id.btnRewarded).performClick();
        next(LocationSettingsActivity.class);

        Prefs.put(AdsManager.GPS_REWARDED_TIME_KEY, System.currentTimeMillis() - 1);
        gps = Robolectric.buildActivity(VirtualGPS.class, tile).setup().get();
        assertEquals(gps.getString(R.string.btn_rewarded), text(gps, R.id.btnRewarded));
    }

    @Test
    public void upgradeFailsUnpaidAndOnceSubscribedTheTileOpensTheSettings() throws Exception {
        MainActivity home = startHome();
        VirtualGPS gps = Robolectric.buildActivity(VirtualGPS.class, tapTile(home, LOCATION_TILE, VirtualGPS.class)).setup().get();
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
        VirtualCore.get().installPackageAsUser(1, ALPHA);
        AppConfig.getInstance().setVirtualGpsOpen(true);
        Intent tile = tapTile(startHome(), LOCATION_TILE, LocationSettingsActivity.class);
        LocationSettingsActivity screen = Robolectric.buildActivity(LocationSettingsActivity.class, tile).setup().get();
        String real = screen.getString(R.string.real_location);
        assertEquals(real, row(screen, 0));
        assertEquals(real, row(screen, 1));

        AlertDialog dialog = openRow(screen, 1);
        ViewGroup fields = (ViewGroup) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("48.8584");
        ((EditText) fields.getChildAt(1)).setText("2.2945");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(real, row(screen, 0));
        assertEquals("48.8584,2.2945", row(screen, 1));
        assertEquals(1, VirtualLocationManager.get().getMode(1, ALPHA));
        screen = Robolectric.buildActivity(LocationSettingsActivity.class, tile).setup().get();
        assertEquals("48.8584,2.2945", row(screen, 1));

        openRow(screen, 1).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(real, row(screen, 1));
        assertEquals(0, VirtualLocationManager.get().getMode(1, ALPHA));
    }

    private MainActivity startHome() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        waitUntil(() -> home.findViewById(R.id.pb_loading_app).getVisibility() == View.GONE);
        drainStarted();
        return home;
    }

    private SecretZoneMainActivity openZone() {
        AppConfig.getInstance().setSecretZoneOpen(true);
        Prefs.put("PatternLock", "012");
        Intent tile = tapTile(startHome(), ZONE_TILE, SecretZonePatternActivity.class);
        draw(Robolectric.buildActivity(SecretZonePatternActivity.class, tile).setup().get(), 0, 1, 2);
        Intent intent = next(SecretZoneMainActivity.class);
        SecretZoneMainActivity zone = Robolectric.buildActivity(SecretZoneMainActivity.class, intent).setup().get();
        waitUntil(() -> zone.findViewById(R.id.pb_loading_app).getVisibility() == View.GONE);
        // The zone loads its apps twice (loadApps, then start); let the second load land too.
        SystemClock.sleep(200);
        drainStarted();
        return zone;
    }

    private Intent tapTile(MainActivity home, int index, Class<?> opens) {
        tap(home, index);
        return next(opens);
    }

    private Intent next(Class<?> cls) {
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    private void drainStarted() {
        while (shadowOf(app).getNextStartedActivity() != null) {
            ShadowLooper.idleMainLooper();
        }
    }

    /** Draws through the dots (row * 3 + column) with one finger, then lets the 500 ms reset run. */
    private static void draw(Activity lock, int... dots) {
        PatternLockView view = lock.findViewById(R.id.pattern_lock_view);
        ShadowLooper.idleMainLooper();
        float cw = view.getWidth() / 3f;
        float ch = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, (dot % 3 + 0.5f) * cw, (dot / 3 + 0.5f) * ch, 0));
        }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static String label(Activity lock) {
        return ((TextView) lock.findViewById(R.id.profile_name)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean logged(String key) {
        return ShadowLog.getLogsForTag("firebase_key").stream().anyMatch(item -> item.msg.equals(key));
    }

    private static String row(LocationSettingsActivity screen, int index) {
        ListView list = screen.findViewById(R.id.location_list);
        View row = list.getAdapter().getView(index, null, list);
        return ((TextView) row.findViewById(R.id.item_location)).getText().toString();
    }

    private static AlertDialog openRow(LocationSettingsActivity screen, int index) {
        ListView list = screen.findViewById(R.id.location_list);
        ShadowLooper.idleMainLooper();
        list.performItemClick(list.getChildAt(index), index, index);
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void installDeviceApp(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        info.applicationInfo.targetSdkVersion = 22;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private static List<AppData> grid(Activity zone) {
        RecyclerView list = zone.findViewById(R.id.home_launcher);
        return ((MainAdapter) list.getAdapter()).getAppList();
    }

    private static RecyclerView.ViewHolder holder(Activity zone, int index) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = zone.findViewById(R.id.home_launcher);
        return list.findViewHolderForAdapterPosition(index + ((MainAdapter) list.getAdapter()).getHeaderLayoutCount());
    }

    private static void tap(Activity zone, int index) {
        holder(zone, index).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static ItemTouchHelper.Callback dragCallback(Activity zone) throws Exception {
        RecyclerView list = zone.findViewById(R.id.home_launcher);
        return (ItemTouchHelper.Callback) field(list.getItemDecorationAt(0), "mCallback");
    }

    /** Drags the tile over the bottom area's settings part, or its delete part, and drops it. */
    private static void drag(Activity zone, int index, boolean toDelete) throws Exception {
        ItemTouchHelper.Callback callback = dragCallback(zone);
        RecyclerView list = zone.findViewById(R.id.home_launcher);
        RecyclerView.ViewHolder holder = holder(zone, index);
        callback.onSelectedChanged(holder, ItemTouchHelper.ACTION_STATE_DRAG);
        ShadowLooper.idleMainLooper();
        int[] item = new int[2];
        int[] area = new int[2];
        int[] delete = new int[2];
        holder.itemView.getLocationInWindow(item);
        zone.findViewById(R.id.bottom_area).getLocationInWindow(area);
        zone.findViewById(R.id.delete_app_area).getLocationInWindow(delete);
        // The callback reads the tile's place after the drag moved it, then adds the offset again.
        float dx = ((toDelete ? delete[0] + 10 : 1) - item[0]) / 2f;
        float dy = (area[1] + 10 - item[1]) / 2f;
        callback.onChildDraw(new Canvas(), list, holder, dx, dy, ItemTouchHelper.ACTION_STATE_DRAG, true);
        callback.clearView(list, holder);
        ShadowLooper.idleMainLooper();
    }

    private static void menu(Activity zone, int index) throws Exception {
        MenuBuilder menu = (MenuBuilder) ((PopupMenu) field(zone, "popupMenu")).getMenu();
        menu.performItemAction(menu.getItem(index), 0);
        ShadowLooper.idleMainLooper();
    }

    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            SystemClock.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static Object field(Object target, String name) throws Exception {
        for (Class<?> cls = target.getClass(); ; cls = cls.getSuperclass()) {
            try {
                Field f = cls.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
