// Stand-in for the virtualisation engine, which can't be had here: the permissions a clone asks for.
package com.lody.virtual.client.i;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.lody.virtual.client.core.VirtualCore;

import java.util.ArrayList;
import java.util.List;

public class k {
    private static final k INSTANCE = new k();

    public static k c() {
        return INSTANCE;
    }

    /** The package's requested permissions whose protection level is dangerous. */
    public String[] a(String pkg) {
        PackageManager pm = VirtualCore.get().c().getPackageManager();
        List<String> dangerous = new ArrayList<>();
        try {
            PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    try {
                        PermissionInfo p = pm.getPermissionInfo(permission, 0);
                        if ((p.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                            dangerous.add(permission);
                        }
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return dangerous.toArray(new String[0]);
    }
}
