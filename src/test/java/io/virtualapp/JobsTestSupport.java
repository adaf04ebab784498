/*
 * Sets up and drives the app under Robolectric so job tests start from a state like a new process,
 * with chosen device packages present. Static singletons are cleared by reflection, fake packages
 * go into the shadow package manager, and the splash-to-home hand-off is replayed from the intent
 * the splash recorded. The grid helpers find the home_launcher RecyclerView and cast its adapter
 * to MainAdapter, so indexes given to them are grid indexes that holder() shifts past the
 * adapter's headers. Drag helpers call the ItemTouchHelper callback by hand, and most steps idle
 * the main looper so the next assertion sees posted work done.
 */
package io.virtualapp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingStandIn;
import com.game.virtual.controller.AdsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.virtualapp.config.AppConfig;
import io.virtualapp.home.custom.MainActivity;
import io.virtualapp.home.custom.MainAdapter;
import io.virtualapp.home.models.AppData;
import io.virtualapp.home.models.AppInfoLite;
import io.virtualapp.splash.SplashActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the job tests share: a fresh process, device apps, the home grid and its drag helper. */
public final class JobsTestSupport {
    /**
     * Package names for fake device apps; installDeviceApp uses the part after the last dot as the
     * label, so ALPHA shows as "alpha".
     */
    public static final String ALPHA = "com.example.alpha";
    public static final String BETA = "com.example.beta";

    /** Drops the singletons a new process would not have yet and leaves billing unpaid. */
    public static void freshProcess() throws Exception {
        // Static fields outlive a single test in the same JVM, so the singletons are set to null
        // here and the next getInstance call builds a new one.
        setStatic(AppConfig.class, "instance", null);
        setStatic(AdsManager.class, "instance", null);
        // Reset together with the instance so an ad flag left by an earlier test does not carry
        // into the next one.
        setStatic(AdsManager.class, "isAdShowing", false);
        BillingStandIn.reset();
    }

    public static void installDeviceApp(String pkg) {
        // Default install: target SDK 22, no requested permissions, and a launcher entry.
        installDeviceApp(pkg, 22, true);
    }

    /**
     * Registers pkg in the shadow package manager with its label, target SDK and requested
     * permissions; with no permissions given, the varargs array is empty rather than null.
     */
    public static void installDeviceApp(String pkg, int targetSdk, boolean launchable, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        info.applicationInfo.targetSdkVersion = targetSdk;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        // Only launchable packages get a pkg + ".Main" activity with a MAIN/LAUNCHER filter, so
        // queries for launcher activities find them; others are installed but do not resolve as
        // launcher apps.
        if (launchable) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    /** Starts the splash as the launcher does and the home it opens, once its grid has loaded. */
    public static ActivityController<MainActivity> startHomeController() {
        // setup() runs the splash through create, start and resume; Robolectric only records the
        // activity it starts, so that recorded intent is used below to build MainActivity.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The grid counts as loaded once the adapter list exists and the loading spinner is GONE,
        // both checked after each looper idle in waitUntil.
        waitUntil(() -> grid(controller.get()) != null
                && controller.get().findViewById(R.id.pb_loading_app).getVisibility() == View.GONE);
        return controller;
    }

    public static MainActivity startHome() {
        MainActivity home = startHomeController().get();
        // Clears the starts recorded during launch so a test's later getNextStartedActivity sees
        // only what the test itself caused.
        drainStarted();
        return home;
    }

    /**
     * Pops recorded starts until none is left, idling the looper after each so starts posted by
     * that work are also recorded and drained.
     */
    public static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            ShadowLooper.idleMainLooper();
        }
    }

    public static List<AppData> grid(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.home_launcher);
        // Returns the list the adapter holds, not a copy made here; it has the adapter's entries,
        // not only installed apps.
        return ((MainAdapter) list.getAdapter()).getAppList();
    }

    public static RecyclerView.ViewHolder holder(Activity screen, int index) {
        // Idles first so pending layout runs; findViewHolderForAdapterPosition gives null for a
        // position that is not laid out.
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(R.id.home_launcher);
        // Adapter positions include headers: with one header, grid index 0 is adapter position 1.
        return list.findViewHolderForAdapterPosition(index + ((MainAdapter) list.getAdapter()).getHeaderLayoutCount());
    }

    public static void tap(Activity screen, int index) {
        holder(screen, index).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * ItemTouchHelper attaches itself to the list as an item decoration, so scanning the
     * decorations finds it and its private mCallback field is read by reflection; a list with no
     * helper fails the test with an AssertionError.
     */
    public static ItemTouchHelper.Callback dragCallback(Activity screen) throws Exception {
        RecyclerView list = screen.findViewById(R.id.home_launcher);
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                return (ItemTouchHelper.Callback) field(list.getItemDecorationAt(i), "mCallback");
            }
        }
        throw new AssertionError("no drag helper");
    }

    /** Drags tile from over tile to and drops it there. */
    public static void move(Activity screen, int from, int to) throws Exception {
        ItemTouchHelper.Callback callback = dragCallback(screen);
        RecyclerView list = screen.findViewById(R.id.home_launcher);
        RecyclerView.ViewHolder dragged = holder(screen, from);
        // Calls run in the order of a real drag: select the holder, move it over the target, then
        // release with clearView.
        callback.onSelectedChanged(dragged, ItemTouchHelper.ACTION_STATE_DRAG);
        callback.onMove(list, dragged, holder(screen, to));
        callback.clearView(list, dragged);
    }

    /** Drags the tile over the bottom area's settings part, or its delete part, and drops it. */
    public static void drag(Activity screen, int index, boolean toDelete) throws Exception {
        ItemTouchHelper.Callback callback = dragCallback(screen);
        RecyclerView list = screen.findViewById(R.id.home_launcher);
        RecyclerView.ViewHolder holder = holder(screen, index);
        callback.onSelectedChanged(holder, ItemTouchHelper.ACTION_STATE_DRAG);
        ShadowLooper.idleMainLooper();
        int[] item = new int[2];
        int[] area = new int[2];
        int[] delete = new int[2];
        holder.itemView.getLocationInWindow(item);
        screen.findViewById(R.id.bottom_area).getLocationInWindow(area);
        screen.findViewById(R.id.delete_app_area).getLocationInWindow(delete);
        // To just right of the delete area's left edge, or just left of it (settings), inside the area.
        float dx = delete[0] + (toDelete ? 10 : -10) - item[0];
        float dy = area[1] + 10 - item[1];
        // Offsets are relative to the tile's start position: with the delete area's left edge at
        // x=200 and the tile at x=50, dx is 160 for delete and 140 for settings, and dy lands 10
        // px below the bottom area's top edge; isCurrentlyActive is true, and clearView then acts
        // as the drop.
        callback.onChildDraw(new Canvas(), list, holder, dx, dy, ItemTouchHelper.ACTION_STATE_DRAG, true);
        callback.clearView(list, holder);
        ShadowLooper.idleMainLooper();
    }

    public static void menu(Activity screen, int index) throws Exception {
        // Reads the screen's private popupMenu field, so a popup must already have been created;
        // index is the item's position in menu order and flags 0 passes no extra behavior.
        MenuBuilder menu = (MenuBuilder) ((PopupMenu) field(screen, "popupMenu")).getMenu();
        menu.performItemAction(menu.getItem(index), 0);
        ShadowLooper.idleMainLooper();
    }

    /** The result the app picker returns for pkg. */
    public static Intent pickResult(String pkg) {
        ArrayList<AppInfoLite> list = new ArrayList<>();
        list.add(new AppInfoLite(pkg));
        // A one-element list under the extra key that the picking screen's result handler reads.
        return new Intent().putParcelableArrayListExtra("va.extra.APP_INFO_LIST", list);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static boolean logged(String event) {
        // Matches on the exact message among Robolectric's captured log lines for the tag
        // "firebase_key".
        return ShadowLog.getLogsForTag("firebase_key").stream().anyMatch(item -> item.msg.equals(event));
    }

    /**
     * Polls on the test thread: each round idles the main looper so work posted back from other
     * threads runs, then checks the condition. The condition is tested before the deadline, so one
     * that becomes true on the last round still passes; after 10 s of wall time the test fails
     * with "timed out", and between rounds it sleeps 20 ms.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Object field(Object target, String name) throws Exception {
        // Walks from the runtime class up through its superclasses because getDeclaredField only
        // sees fields declared on that exact class; a name found nowhere ends the walk with a
        // NullPointerException once it passes Object.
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
        // Looks only on cls itself and sets the field with a null target, so it works only for a
        // static field declared there.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
