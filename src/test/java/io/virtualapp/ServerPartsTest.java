/*
 * Runs the ServerRequests calls against a local AppServer started once for the class from
 * stubs/server/appserver.properties, with feedback stored in a temp file. The base address reaches
 * the request code through the server.url system property; single tests point it at a capture
 * server, a closed port or a silent socket and restore it afterwards. call() turns the async
 * callback into a blocking wait through waitUntil. The other tests cover parts the app runs at
 * start or from its screens: gift tiles from the ad list, shortcut pinning, the add-on dialog and
 * installer, store selection, preference XML parsing and the About page.
 */
package io.virtualapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.i.e_2;
import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import appstore.AppStoreUtils;
import io.virtualapp.about.AboutActivity;
import io.virtualapp.about.WebActivity;
import io.virtualapp.addon.AddonInstaller;
import io.virtualapp.config.AppConfig;
import io.virtualapp.home.custom.MainActivity;
import io.virtualapp.home.custom.MainAdapter;
import io.virtualapp.home.models.AdListBean;
import io.virtualapp.home.models.AppData;
import io.virtualapp.home.models.GiftsDay;
import io.virtualapp.splash.SplashActivity;
import server.AppServer;
import webapi.ServerRequests;
import xmlparse.XmlMapParser;

import static io.virtualapp.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Server calls against the stubs/ server on 127.0.0.1, and the other parts the app starts. */
@RunWith(RobolectricTestRunner.class)
public class ServerPartsTest {
    /**
     * Shared by every test in the class; started and stopped once.
     */
    private static AppServer server;
    private static Path feedback;
    /**
     * Value of server.url before the class ran, restored in stopServer; null means it was unset.
     */
    private static String previousUrl;
    private static String serverUrl;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws IOException {
        feedback = Files.createTempFile("feedback", ".jsonl");
        // Port 0 lets the system pick a free port; start() returns the base address used as
        // server.url.
        server = new AppServer(0, Paths.get("stubs/server/appserver.properties"), feedback);
        serverUrl = server.start();
        previousUrl = System.setProperty("server.url", serverUrl);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clears the property when it had no earlier value, since setProperty does not accept
        // null.
        if (previousUrl == null) {
            System.clearProperty("server.url");
        } else {
            System.setProperty("server.url", previousUrl);
        }
    }

    @After
    public void dropAdList() {
        // The ad list lives on the AppConfig singleton, which this class never resets, so each
        // test ends by clearing it.
        AppConfig.getInstance().setAdList(null);
    }

    @Test
    public void serverCallsAnswerFromTheDataFileAndStoreFeedback() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("feedbackType", "bug");
        // Contains quotes and an ampersand to check how they are stored.
        form.put("feedbackContent", "clone \"A\" & B");
        form.put("feedbackContact", "me@example.org");
        assertEquals(200, new JSONObject(call(c -> ServerRequests.postFeedback("t", form, c)).response).getInt("code"));
        String stored = new String(Files.readAllBytes(feedback), StandardCharsets.UTF_8);
        // The stored line is one JSON object ending in a newline, keys in alphabetical order,
        // quotes backslash-escaped, the ampersand kept, and an empty feedbackDeviceInfo added.
        assertTrue(stored, stored.contains("\"feedbackContact\":\"me@example.org\",\"feedbackContent\":\"clone \\\"A\\\" & B\",\"feedbackDeviceInfo\":\"\",\"feedbackType\":\"bug\"}\n"));

        // Names come back in the order of the stub data file; the per-app call returns a different
        // list.
        assertEquals(Arrays.asList("Notes", "Weather", "Clock"), names(call(c -> ServerRequests.getAdList("t", "p", "a", c))));
        assertEquals(Arrays.asList("Music"), names(call(c -> ServerRequests.getAdListForApp("t", "io.virtualapp", "Huawei_dualspace", c))));
        JSONObject apk = new JSONObject(call(c -> ServerRequests.getOldVersionApk("t", "com.example.notes", c)).response);
        assertEquals("2.4.1", apk.getJSONObject("data").getString("versionName"));
    }

    @Test
    public void feedbackIsPostedInTheBodyNotTheUrl() throws Exception {
        // A bare HttpServer on a free loopback port records the method and path of whatever
        // arrives.
        HttpServer capture = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String[] seen = new String[1];
        capture.createContext("/", exchange -> {
            seen[0] = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            // Length -1 sends 200 with no body, so the call completes.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        capture.start();
        System.setProperty("server.url", "http://127.0.0.1:" + capture.getAddress().getPort() + "/");
        try {
            call(c -> ServerRequests.postFeedback("t", Collections.singletonMap("feedbackContact", "me@example.org"), c));
        } finally {
            capture.stop(0);
            System.setProperty("server.url", serverUrl);
        }
        // The recorded URI has no query string, so the form fields travel in the POST body.
        assertEquals("POST /cloneapp/app/userFeedback", seen[0]);
    }

    @Test
    public void unknownPackageAndServerDownReachOnError() throws Exception {
        // An unknown package reaches onError with a message containing the 404 status.
        assertTrue(call(c -> ServerRequests.getOldVersionApk("t", "com.example.none", c)).error.getMessage().contains("404"));
        int port;
        // Binds a free port and closes it at once, so connecting there is refused and the request
        // fails with an IOException in onError.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        System.setProperty("server.url", "http://127.0.0.1:" + port + "/");
        try {
            assertTrue(call(c -> ServerRequests.getAdList("t", "p", "a", c)).error instanceof IOException);
        } finally {
            System.setProperty("server.url", serverUrl);
        }
    }

    @Test
    public void cancelRequestsCancelsAPendingCall() throws Exception {
        // The socket is bound but never accepts, so the request gets no answer and stays running
        // until cancelled.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("server.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            Reply reply = new Reply();
            ServerRequests.getAdList("pending", "p", "a", reply);
            // Restored straight after the call; the pending request keeps the address it was made
            // with.
            System.setProperty("server.url", serverUrl);
            waitUntil(() -> running("pending"));
            ServerRequests.cancelRequests("pending");
            waitUntil(() -> !running("pending"));
            ShadowLooper.idleMainLooper();
            // After cancelRequests neither callback has run: both fields are still null.
            assertNull(reply.response);
            assertNull(reply.error);
        }
    }

    @Test
    public void startShowsGiftTilesAfterTheFirstAdAndATapOpensItsLink() {
        // The app fetches the ad list while starting, so the test waits until AppConfig holds it.
        waitUntil(() -> AppConfig.getInstance().getAdList() != null);
        MainActivity home = startHome();
        RecyclerView list = home.findViewById(R.id.home_launcher);
        MainAdapter adapter = (MainAdapter) list.getAdapter();
        List<String> gifts = new ArrayList<>();
        int first = -1;
        for (int i = 0; i < adapter.getAppList().size(); i++) {
            AppData data = adapter.getAppList().get(i);
            if (data instanceof GiftsDay) {
                // Keeps the index of the first GiftsDay entry and collects every gift's name in
                // grid order.
                first = first < 0 ? i : first;
                gifts.add(data.getName());
            }
        }
        // The server's list is Notes, Weather, Clock and the tiles are Weather and Clock, so the
        // first ad is not shown as a tile.
        assertEquals(Arrays.asList("Weather", "Clock"), gifts);
        list.findViewHolderForAdapterPosition(first + adapter.getHeaderLayoutCount()).itemView.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.weather", store.getDataString());
    }

    @Test
    public void xmlMapParserReadsEachPreferenceTypeAndRejectsMalformedXml() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("written", 0);
        prefs.edit().putString("s", "a & <b>").putInt("i", -3).putLong("l", 12345678901L).putFloat("f", 1.5f)
                .putBoolean("b", true).putStringSet("set", new HashSet<>(Arrays.asList("x", "y"))).putString("after", "z").commit();
        try (InputStream in = new FileInputStream(new File(app.getDataDir(), "shared_prefs/written.xml"))) {
            // Reads the file Robolectric wrote under shared_prefs, and the parsed map must equal
            // getAll for every type.
            assertEquals(prefs.getAll(), XmlMapParser.parse(in));
        }
        assertEquals(7, prefs.getAll().size());
        for (String bad : new String[]{"<map><int name=\"i\" value=\"1\"></map>", "<map><int name=\"i\" value=\"x\"/></map>",
                "<map><date name=\"d\" value=\"1\"/></map>"}) {
            try {
                XmlMapParser.parse(new ByteArrayInputStream(bad.getBytes(StandardCharsets.UTF_8)));
                fail(bad);
            } catch (XmlPullParserException expectedError) {
            }
        }
    }

    @Test
    public void cloneTaskLabelEndsWithItsUserNumber() throws Exception {
        installDeviceApp("com.example.chat");
        VirtualCore.get().installPackageAsUser(2, "com.example.chat");
        e_2.h().a(2, "com.example.chat");
        Map<String, ActivityManager.TaskDescription> running = (Map) field(VirtualCore.get(), "running");
        // The running map is keyed "userId package", and the task label shows user 2 as "(3)"
        // after the app label.
        assertEquals("chat (3)", running.get("2 com.example.chat").getLabel());
    }

    @Test
    public void startPinsTheAppShortcut() {
        // Pinned during app start: exactly one shortcut, labelled with the app name and opening
        // the splash.
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(app.getString(R.string.app_name), pinned.get(0).getShortLabel().toString());
        assertEquals(SplashActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
    }

    @Test
    public void aFailedCloneShowsTheAddOnDialogWhoseButtonLaunchesTheAddOn() throws Exception {
        MainActivity home = startHome();
        tap(home, grid(home).size() - 1);
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        // The picked package is not installed on the device, so the clone fails and the add-on
        // dialog appears.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, pickResult("com.example.absent"));
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_install_btn) != null);
        String addon = app.getPackageName() + ".addon.arm64";
        // The add-on package name is the app's package plus ".addon.arm64"; it is installed only
        // after the dialog shows, so the button finds it when tapped.
        installDeviceApp(addon);
        drainStarted();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_install_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(addon, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void installerOpensTheCachedApkOrWithoutItTheInternalCacheCopyThroughTheFileProvider() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With no cached APK, the install intent points at the internal cache copy through the
        // app's file provider, with read permission granted and a new task.
        AddonInstaller.installAddon(app);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".fileProvider", install.getData().getAuthority());
        assertEquals("/cache/io.virtualapp.addon.arm64.apk", install.getData().getPath());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());

        // Once a file exists at getAddonPath, the intent names that cached APK instead.
        Files.write(Paths.get(AddonInstaller.getAddonPath(app)), new byte[]{1});
        AddonInstaller.installAddon(app);
        String apk = shadowOf(app).getNextStartedActivity().getDataString();
        assertTrue(apk, apk.endsWith("/io.virtualapp200.addon.arm64.apk"));
    }

    @Test
    public void preferringTheOwnStorePassesOverASystemStoreListedFirst() {
        String system = "com.example.systemstore";
        installDeviceApp(system, 22, false);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Sets FLAG_SYSTEM on the installed package info so it counts as a system store.
        pm.getInternalMutablePackageInfo(system).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        for (String store : new String[]{system, "com.example.dualspace"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = store;
            info.activityInfo.name = store + ".Details";
            // Both stores resolve the market intent for this app, the system store listed first.
            pm.addResolveInfoForIntent(market, info);
        }
        // When preferring its own store the code skips the system store; the plain call keeps the
        // first match.
        assertEquals("com.example.dualspace", AppStoreUtils.getSelfStoreIntentPreferring(true).getPackage());
        assertEquals(system, AppStoreUtils.getSelfStoreIntent().getPackage());
    }

    @Test
    public void aboutOpensThePrivacyPolicyPage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.about_privacy).performClick();
        // The privacy link starts WebActivity, which is built from that intent to check its title
        // and the page loaded in its WebView.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(page.getString(R.string.privacy_policy), ((TextView) page.findViewById(R.id.fic_tvTitle)).getText().toString());
        assertEquals("https://privacy.example/policy", shadowOf((WebView) page.findViewById(R.id.fic_wv_web_view)).getLastLoadedUrl());
    }

    /**
     * Records whichever callback runs; call() and the cancel test read the fields after waiting.
     */
    private static class Reply extends StringCallback {
        String response;
        Exception error;

        @Override
        public void onError(okhttp3.Call call, Exception e, int id) {
            error = e;
        }

        @Override
        public void onResponse(String response, int id) {
            this.response = response;
        }
    }

    private static Reply call(Consumer<StringCallback> request) {
        Reply reply = new Reply();
        request.accept(reply);
        // Blocks until either callback has set a field, idling the main looper so callbacks posted
        // there run, with waitUntil's 10 s limit.
        waitUntil(() -> reply.response != null || reply.error != null);
        return reply;
    }

    private static List<String> names(Reply reply) throws Exception {
        List<String> names = new ArrayList<>();
        // Parses the reply with AdListBean.fromJson and keeps each entry's apk name in order.
        for (AdListBean.Data data : AdListBean.fromJson(reply.response).getData()) {
            names.add(data.getApkName());
        }
        return names;
    }

    private static boolean running(String tag) {
        // The first argument given to ServerRequests ("pending" above) is matched against each
        // running OkHttp call's request tag.
        for (okhttp3.Call call : OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                return true;
            }
        }
        return false;
    }
}
