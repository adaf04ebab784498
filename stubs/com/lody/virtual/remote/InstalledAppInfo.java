// Stand-in for the virtualisation engine, which can't be had here: a package cloned into one or more virtual users.
package com.lody.virtual.remote;

import android.content.pm.ApplicationInfo;

import com.lody.virtual.client.core.VirtualCore;

public class InstalledAppInfo {
    public String a;

    public InstalledAppInfo(String pkg) {
        a = pkg;
    }

    /** The host's ApplicationInfo for the package, null when it isn't cloned into that user. */
    public ApplicationInfo a(int userId) {
        return VirtualCore.get().b(a, userId) == null ? null : VirtualCore.get().hostApp(a);
    }

    public int[] getInstalledUsers() {
        return VirtualCore.get().getInstalledUsers(a);
    }
}
