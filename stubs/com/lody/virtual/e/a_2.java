// Stand-in for the virtualisation engine, which can't be had here: where the engine notice sends the user.
package com.lody.virtual.e;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lody.virtual.client.core.VirtualCore;

public class a_2 {
    /** The 64-bit add-on if installed, else its store page, else the host's app details. */
    public static Intent a(Context context) {
        String addon = VirtualCore.get().g() + ".addon.arm64";
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(addon);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + addon));
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + context.getPackageName()));
            }
        }
        return intent;
    }
}
