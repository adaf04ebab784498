// Stand-in for the virtualisation engine, which can't be had here: the 64-bit add-on.
package com.lody.virtual.server.bit64;

import android.content.pm.ApplicationInfo;

import com.lody.virtual.client.core.VirtualCore;

public class V64BitHelper {
    /** The 64-bit add-on is installed and enabled, so it can start. */
    public static boolean d() {
        ApplicationInfo addon = VirtualCore.get().hostApp(VirtualCore.get().g() + ".addon.arm64");
        return addon != null && addon.enabled;
    }
}
