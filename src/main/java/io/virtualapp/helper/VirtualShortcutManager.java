/*
 * Pins home-screen shortcuts that open a package installed inside VirtualCore for a given user.
 * createShortcut gathers the label and icon and lets an optional callback replace them. It then
 * wraps the package's launch intent in an intent built by createShortcutIntent and pins it through
 * ShortcutManager on Android O and later, or through the legacy install-shortcut broadcast before
 * that. It returns false when a lookup comes back null or a load or request throws.
 * createNumberedShortcut supplies a callback that adds a user number to the label.
 */
package io.virtualapp.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstalledAppInfo;
import com.lody.whale.VShortcutHandlerActivity;

public class VirtualShortcutManager {

    private static VirtualShortcutManager instance;

    private VirtualShortcutManager() {

    }

    public static VirtualShortcutManager getInstance() {
        if (instance == null) {
            synchronized (VirtualShortcutManager.class) {
                if (instance == null) {
                    instance = new VirtualShortcutManager();
                }
            }
        }

        return instance;
    }

    /**
     * This is the same expression createShortcut uses for the PackageManager. On Android O and
     * later the ShortcutInfo, ShortcutManager and PendingIntent all come from it, while the legacy
     * broadcast goes through the caller's context.
     */
    private Context getHostContext() {
        return VirtualCore.J().c();
    }

    public boolean createShortcut(Context context, int userId, String pkg, VirtualCore.g callback) {
        InstalledAppInfo installedAppInfo = VirtualCore.J().b(pkg, 0);
        if (installedAppInfo == null) {
            return false;
        }
        ApplicationInfo info = installedAppInfo.a(userId);
        PackageManager pm = VirtualCore.J().c().getPackageManager();
        String name = null;
        Bitmap icon = null;
        try {
            name = info.loadLabel(pm).toString();
            icon = com.lody.virtual.helper.utils.d_2.a(info.loadIcon(pm));
        } catch (Throwable ignored) {
            return false;
        }
        // A callback name is used only when it is non-empty and a callback icon only when it is
        // non-null, so returning null or "" keeps the loaded value.
        if (callback != null) {
            String customName = callback.a(name);
            if (!TextUtils.isEmpty(customName)) {
                name = customName;
            }
            Bitmap customIcon = callback.a(icon);
            if (customIcon != null) {
                icon = customIcon;
            }
        }
        Intent launchIntent = VirtualCore.J().c(pkg, userId);
        if (launchIntent == null) {
            return false;
        }
        Intent shortcut = createShortcutIntent(context, launchIntent, pkg, userId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id joins package and user, e.g. "com.example.app@1", so each user of a package
            // gets its own shortcut id.
            String id = pkg + "@" + userId;
            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(getHostContext(), id)
                    .setLongLabel(name)
                    .setShortLabel(name)
                    .setIcon(Icon.createWithBitmap(icon))
                    .setIntent(shortcut)
                    .build();
            ShortcutManager shortcutManager = getHostContext().getSystemService(ShortcutManager.class);
            // With no ShortcutManager nothing is requested, yet the method still returns true.
            if (shortcutManager != null) {
                try {
                    // The request code pkg.hashCode() + userId keeps PendingIntents for different
                    // apps and users apart. These intents differ only in extras, which
                    // PendingIntent matching ignores, so a shared code would let
                    // FLAG_UPDATE_CURRENT overwrite one shortcut's extras with another's. A true
                    // result means the request was made, not that the user accepted the pin.
                    shortcutManager.requestPinShortcut(shortcutInfo,
                            PendingIntent.getActivity(getHostContext(), pkg.hashCode() + userId,
                                    shortcut,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                            ).getIntentSender());
                } catch (Throwable e) {
                    return false;
                }
            }

        } else {
            Intent addShortcutIntent = new Intent();
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
            //setting a shortcut`s name
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            //setting a shortcut`s icon
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                    com.lody.virtual.helper.utils.d_2.a(icon, 256, 256));
            //this is action to create
            addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            try {
                //broadcast a create action
                context.sendBroadcast(addShortcutIntent);
            } catch (Throwable e) {
                return false;
            }
        }
        return true;
    }

    private Intent createShortcutIntent(Context context, Intent launchIntent, String pkg, int userId) {
        Intent shortcut = new Intent();
        shortcut.addCategory(Intent.CATEGORY_DEFAULT);
        shortcut.setAction(com.lody.virtual.client.env.a_2.q);
        shortcut.setPackage(VirtualCore.J().g());
        // The launch intent travels as its toUri(0) string, which Intent.parseUri can rebuild.
        // Shortcuts pinned earlier keep the extras they were built with, so renaming a key here
        // leaves those shortcuts carrying the old key.
        shortcut.putExtra("_VA_|_pkg_", pkg);
        shortcut.putExtra("_VA_|_uri_", launchIntent.toUri(0));
        shortcut.putExtra("_VA_|_user_id_", userId);
        shortcut.setClass(context, VShortcutHandlerActivity.class);
        return shortcut;
    }

    public boolean createNumberedShortcut(int userId, String pkg) {
        // Only the label changes: the number is userId + 1, so user 0 gets "App1" and user 2 gets
        // "App3", and the icon is returned as is.
        return VirtualCore.J().b(userId, pkg, null, new VirtualCore.g() {
            @Override
            public String a(String name) {
                return name + (userId + 1);
            }

            @Override
            public Bitmap a(Bitmap bitmap) {
                return bitmap;
            }
        });
    }


    public void initialize() {
        VirtualCore.J().a(0);
    }

}
