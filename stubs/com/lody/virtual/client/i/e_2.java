// Stand-in for the virtualisation engine, which can't be had here: starts and stops the clones.
package com.lody.virtual.client.i;

import com.lody.virtual.client.core.VirtualCore;

public class e_2 {
    private static final e_2 INSTANCE = new e_2();

    public static e_2 h() {
        return INSTANCE;
    }

    public boolean a(int userId, String pkg) {
        return VirtualCore.get().launchApp(userId, pkg);
    }

    public void g() {
        VirtualCore.get().killAllApps();
    }
}
