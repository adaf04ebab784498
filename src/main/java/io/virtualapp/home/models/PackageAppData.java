package io.virtualapp.home.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lody.virtual.remote.InstalledAppInfo;

/**
 * A clone in user 0; later users of the package build on it.
 */
public class PackageAppData extends AppData {
    public String packageName;

    public PackageAppData(Context context, InstalledAppInfo installedAppInfo) {
        packageName = installedAppInfo.a;
        PackageManager pm = context.getPackageManager();
        // The package's first user: user 0 may have been deleted while later users remain.
        ApplicationInfo info = installedAppInfo.a(installedAppInfo.getInstalledUsers()[0]);
        name = info.loadLabel(pm).toString();
        icon = info.loadIcon(pm);
    }

    @Override
    public int getUserId() {
        return 0;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean canReorder() {
        return true;
    }
}
