// Stand-in for the virtualisation engine, which can't be had here: Google services (GMS) inside the virtual users.
package com.lody.virtual;

import com.lody.virtual.client.core.VirtualCore;

public class c_2 {
    private static final String GMS = "com.google.android.gms";

    /** GMS can be cloned: the host has it. */
    public static boolean c() {
        return VirtualCore.get().hostApp(GMS) != null;
    }

    /** GMS is cloned into user 0. */
    public static boolean b() {
        return VirtualCore.get().b(GMS, 0) != null;
    }

    public static boolean a(int userId) {
        return VirtualCore.get().installPackageAsUser(userId, GMS);
    }

    public static boolean b(int userId) {
        return a(userId);
    }
}
