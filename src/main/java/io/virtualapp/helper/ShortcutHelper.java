/*
 * Groups static helpers for the host app's home-screen shortcut, plus two unrelated utilities.
 * addShortcut runs once per stored preference flag. It builds a view intent to SplashActivity,
 * turns the launcher icon resource into a bitmap through drawableToBitmap and createIconCompat,
 * and passes them to requestPinShortcut with the package name as the shortcut id. formatDuration
 * turns milliseconds into a minutes:seconds string, and isAddonCompatible checks the installed
 * addon's version code.
 */
package io.virtualapp.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.blankj.utilcode.util.AppUtils;

import io.virtualapp.R;
import io.virtualapp.config.AppConfig;
import io.virtualapp.splash.SplashActivity;

import java.text.SimpleDateFormat;

import app.data.prefs.Prefs;

public class ShortcutHelper {

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public void addShortcut(Context context) {
        // The flag is written before the attempt, so the request is made only once, even if it
        // throws or the launcher declines it. Clearing the "addShortcut" preference allows another
        // try.
        if (!Prefs.getBoolean("addShortcut", false)) {
            Intent shortcutIntent = new Intent(context, SplashActivity.class);
            shortcutIntent.setAction(Intent.ACTION_VIEW);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Prefs.putBoolean("addShortcut", true);
            try {
                IconCompat icon = createIconCompat(drawableToBitmap(context, R.mipmap.ic_launcher));
                requestPinShortcut(context, context.getPackageName(), AppUtils.getAppName(), icon, shortcutIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private static Bitmap drawableToBitmap(Context context, int resId) {
        Bitmap bitmap = null;
        // Drawing into a canvas at the intrinsic size also handles drawables that are not bitmap
        // files, which BitmapFactory cannot decode. A drawable with no intrinsic size (-1) makes
        // createBitmap throw, and addShortcut's catch absorbs that.
        if (Build.VERSION.SDK_INT > 21) {
            Drawable drawable = context.getDrawable(resId);
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }

        return bitmap;
    }


    public static IconCompat createIconCompat(Bitmap bitmap) {
        return IconCompat.createWithBitmap(bitmap);
    }

    public static void requestPinShortcut(Context context, String id, String label, IconCompat icon, Intent intent) {

        // When the launcher cannot pin shortcuts, the method does nothing and reports nothing to
        // the caller.
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            intent.setAction(Intent.ACTION_VIEW);
            ShortcutInfoCompat compat = new ShortcutInfoCompat.Builder(context, id)
                    .setShortLabel(label)
                    .setIntent(intent)
                    .setIcon(icon)
                    .build();
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
            PendingIntent pinnedShortcutCallbackIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            ShortcutManagerCompat.requestPinShortcut(context, compat, pinnedShortcutCallbackIntent.getIntentSender());
        }
    }

    public static String formatDuration(long millis) {
        // Rounds to the nearest whole second first, then pads each part to two digits: 125400 ms
        // gives 125 s, which is 2 min 5 s and "02:05", while 499 ms gives "00:00". Minutes are not
        // capped at 59 or split into hours, so 6000000 ms gives "100:00".
        long totalSeconds = Math.round(millis / 1000d);
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        String formatted = "";
        if (minutes < 10) formatted = formatted + "0";
        formatted = formatted + minutes + ":";
        if (seconds < 10) formatted = formatted + "0";
        formatted += seconds;
        return formatted;
    }

    /**
     * Returns false only when the addon is installed with a version code below ADDON_CODE. If it is
     * absent, it counts as compatible.
     */
    public static boolean isAddonCompatible() {
        AppUtils.AppInfo addonApp = AppUtils.getAppInfo("com.mobiorca.whatsaccount.addon.arm64");
        // An equal or higher version code passes.
        if (addonApp != null && addonApp.getVersionCode() < AppConfig.ADDON_CODE) {
            return false;
        }
        return true;
    }
}
