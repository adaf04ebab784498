// Stand-in for the virtualisation engine, which can't be had here: it records the clones and starts them through the host.
package com.lody.virtual.client.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.lody.virtual.client.hook.delegate.TaskDescriptionDelegate;
import com.lody.virtual.os.d_2;
import com.lody.virtual.remote.InstallResult;
import com.lody.virtual.remote.InstalledAppInfo;
import com.lody.whale.VShortcutHandlerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VirtualCore {
    /** Adjusts a shortcut's label and icon. */
    public interface g {
        String a(String name);

        Bitmap a(Bitmap icon);
    }

    private static final String APPS = "virtual_apps.txt";
    private static final VirtualCore INSTANCE = new VirtualCore();
    // package -> the virtual users it is cloned into
    private final Map<String, TreeSet<Integer>> apps = new LinkedHashMap<>();
    // "userId pkg" of each running clone -> its task description
    private final Map<String, ActivityManager.TaskDescription> running = new HashMap<>();
    private Context context;
    private TaskDescriptionDelegate taskDescriptionDelegate;

    public static VirtualCore get() {
        return INSTANCE;
    }

    public static VirtualCore J() {
        return INSTANCE;
    }

    /**
     * Only reloads the clone list and clears the running records; the engine's startup also
     * prepares its virtual environment.
     */
    public synchronized void startup(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        apps.clear();
        running.clear();
        for (String[] line : readRecord(APPS)) {
            TreeSet<Integer> users = new TreeSet<>();
            for (int i = 1; i < line.length; i++) {
                users.add(Integer.parseInt(line[i]));
            }
            apps.put(line[0], users);
        }
    }

    public Context c() {
        return context;
    }

    public String g() {
        return context.getPackageName();
    }

    public int n() {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /** The host's record of a package, null when the host doesn't have it. */
    public ApplicationInfo hostApp(String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public synchronized InstalledAppInfo b(String pkg, int userId) {
        TreeSet<Integer> users = apps.get(pkg);
        return users != null && users.contains(userId) ? new InstalledAppInfo(pkg) : null;
    }

    public synchronized List<InstalledAppInfo> a(int flags) {
        List<InstalledAppInfo> list = new ArrayList<>();
        for (String pkg : apps.keySet()) {
            list.add(new InstalledAppInfo(pkg));
        }
        return list;
    }

    public synchronized int[] getInstalledUsers(String pkg) {
        TreeSet<Integer> users = apps.get(pkg);
        if (users == null) {
            return new int[0];
        }
        int[] result = new int[users.size()];
        int i = 0;
        for (int userId : users) {
            result[i++] = userId;
        }
        return result;
    }

    /**
     * Takes a package name and only records it for user 0, copying nothing; the engine's install
     * takes an APK path and copies the app into its own space.
     */
    public synchronized InstallResult installPackage(String pkg) {
        InstallResult result = new InstallResult();
        if (b(pkg, 0) != null) {
            result.error = "already installed: " + pkg;
        } else if (!installPackageAsUser(0, pkg)) {
            result.error = "not installed on the host: " + pkg;
        } else {
            result.success = true;
        }
        return result;
    }

    /**
     * Accepts any package the host has, even one never installed into the engine, which the engine
     * refuses.
     */
    public synchronized boolean installPackageAsUser(int userId, String pkg) {
        if (hostApp(pkg) == null) {
            return false;
        }
        TreeSet<Integer> users = apps.get(pkg);
        if (users == null) {
            users = new TreeSet<>();
            apps.put(pkg, users);
        }
        if (!users.add(userId)) {
            return false;
        }
        save();
        return true;
    }

    public synchronized boolean uninstallPackageAsUser(String pkg, int userId) {
        TreeSet<Integer> users = apps.get(pkg);
        if (users == null || !users.remove(userId)) {
            return false;
        }
        if (users.isEmpty()) {
            apps.remove(pkg);
        }
        running.remove(userId + " " + pkg);
        save();
        return true;
    }

    /** The host's launch intent for a clone, null when it isn't cloned into that user. */
    public Intent c(String pkg, int userId) {
        return b(pkg, userId) == null ? null : context.getPackageManager().getLaunchIntentForPackage(pkg);
    }

    /** True when the package ships native code for 64-bit only. */
    public boolean i(String pkg) {
        ApplicationInfo info = hostApp(pkg);
        if (info == null || info.sourceDir == null) {
            return false;
        }
        boolean has64 = false;
        boolean has32 = false;
        try (ZipFile apk = new ZipFile(info.sourceDir)) {
            for (Enumeration<? extends ZipEntry> e = apk.entries(); e.hasMoreElements(); ) {
                String name = e.nextElement().getName();
                has64 |= name.startsWith("lib/arm64-v8a/") || name.startsWith("lib/x86_64/");
                has32 |= name.startsWith("lib/armeabi") || name.startsWith("lib/x86/");
            }
        } catch (IOException e) {
            return false;
        }
        return has64 && !has32;
    }

    /** The 64-bit add-on is installed on the host. */
    public boolean r() {
        return hostApp(g() + ".addon.arm64") != null;
    }

    public boolean b(int userId, String pkg, Intent splash, g callback) {
        InstalledAppInfo info = b(pkg, userId);
        if (info == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        if (splash == null) {
            splash = c(pkg, userId);
        }
        if (splash == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        ApplicationInfo app = info.a(userId);
        String name = app.loadLabel(pm).toString();
        Bitmap icon = com.lody.virtual.helper.utils.d_2.a(app.loadIcon(pm));
        if (callback != null) {
            name = callback.a(name);
            icon = callback.a(icon);
        }
        Intent shortcut = new Intent(com.lody.virtual.client.env.a_2.q);
        shortcut.setClassName(g(), VShortcutHandlerActivity.class.getName());
        shortcut.putExtra("_VA_|_pkg_", pkg);
        shortcut.putExtra("_VA_|_uri_", splash.toUri(0));
        shortcut.putExtra("_VA_|_user_id_", userId);
        ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, pkg + "@" + userId)
                .setShortLabel(name)
                .setIcon(Icon.createWithBitmap(icon))
                .setIntent(shortcut)
                .build();
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        return shortcutManager != null && shortcutManager.requestPinShortcut(shortcutInfo, null);
    }

    public void setTaskDescriptionDelegate(TaskDescriptionDelegate delegate) {
        taskDescriptionDelegate = delegate;
    }

    /** Starts the host's launch intent for the clone and marks it running. */
    public synchronized boolean launchApp(int userId, String pkg) {
        // The engine runs the clone inside its virtual environment; here the host's own installed
        // app opens in a new task instead.
        Intent intent = c(pkg, userId);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        d_2.g().setCurrentUser(userId);
        String label = hostApp(pkg).loadLabel(context.getPackageManager()).toString();
        ActivityManager.TaskDescription description = new ActivityManager.TaskDescription(label);
        if (taskDescriptionDelegate != null) {
            description = taskDescriptionDelegate.getTaskDescription(description);
        }
        running.put(userId + " " + pkg, description);
        return true;
    }

    /**
     * Stops no process and only forgets the running records; the engine kills the clones'
     * processes.
     */
    public synchronized void killAllApps() {
        running.clear();
    }

    /**
     * Stays true from launchApp until uninstall or killAllApps, even after the app has exited; the
     * engine asks its activity manager.
     */
    public synchronized boolean isAppRunning(String pkg, int userId) {
        return running.containsKey(userId + " " + pkg);
    }

    private void save() {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, TreeSet<Integer>> e : apps.entrySet()) {
            StringBuilder line = new StringBuilder(e.getKey());
            for (int userId : e.getValue()) {
                line.append(' ').append(userId);
            }
            lines.add(line.toString());
        }
        writeRecord(APPS, lines);
    }

    /** The lines of a record file in the app's files folder, split at spaces. */
    public List<String[]> readRecord(String name) {
        List<String[]> lines = new ArrayList<>();
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return lines;
        }
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim().split(" "));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }

    public void writeRecord(String name, List<String> lines) {
        try (FileWriter out = new FileWriter(new File(context.getFilesDir(), name))) {
            for (String line : lines) {
                out.write(line + "\n");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
