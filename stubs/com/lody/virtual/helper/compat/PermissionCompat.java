// Stand-in for the virtualisation engine, which can't be had here: runtime permission checks for clones.
package com.lody.virtual.helper.compat;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lody.virtual.client.core.VirtualCore;

public class PermissionCompat {
    /** The app uses runtime permissions, so they must be granted before it starts. */
    public static boolean a(ApplicationInfo info) {
        return Build.VERSION.SDK_INT >= 23 && info.targetSdkVersion >= 23;
    }

    /** Every permission is granted to the host, or to the 64-bit add-on for a 64-bit app. */
    public static boolean a(String[] permissions, boolean is64bit) {
        if (permissions == null) {
            return true;
        }
        VirtualCore core = VirtualCore.get();
        for (String permission : permissions) {
            int granted = is64bit
                    ? core.c().getPackageManager().checkPermission(permission, core.g() + ".addon.arm64")
                    : core.c().checkSelfPermission(permission);
            if (granted != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
