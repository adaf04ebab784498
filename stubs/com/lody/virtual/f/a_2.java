// Stand-in for the virtualisation engine, which can't be had here: cloning a package into a further virtual user.
package com.lody.virtual.f;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstalledAppInfo;

public class a_2 {
    /** Clones the package into its lowest free user id and returns it, or -1 when that fails. */
    public static int a(int flags, InstalledAppInfo info) {
        VirtualCore core = VirtualCore.get();
        synchronized (core) {
            int userId = 0;
            while (core.b(info.a, userId) != null) {
                userId++;
            }
            return core.installPackageAsUser(userId, info.a) ? userId : -1;
        }
    }
}
