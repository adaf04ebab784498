package io.virtualapp.home.repo;

import android.app.Activity;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstallResult;
import com.lody.virtual.remote.InstalledAppInfo;

import io.virtualapp.abs.ui.TaskRunner;
import io.virtualapp.config.AppConfig;
import io.virtualapp.home.models.AppData;
import io.virtualapp.home.models.AppInfoLite;
import io.virtualapp.home.models.MultiplePackageAppData;
import io.virtualapp.home.models.PackageAppData;

import org.jdeferred.Promise;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's way into the engine: the clones it holds, adding and removing them.
 */
public class PathHelper {
    private final Activity activity;

    public PathHelper(Activity activity) {
        this.activity = activity;
    }

    public String getLabel(String packageName) {
        InstalledAppInfo info = VirtualCore.get().b(packageName, 0);
        return info.a(0).loadLabel(activity.getPackageManager()).toString();
    }

    public boolean removeVirtualApp(String packageName, int userId) {
        return VirtualCore.get().uninstallPackageAsUser(packageName, userId);
    }

    public InstallResult addVirtualApp(AppInfoLite info) {
        return VirtualCore.get().installPackage(info.packageName);
    }

    /**
     * The clones of one grid, user by user: user 0 as a PackageAppData, higher users as
     * MultiplePackageAppData. The secret zone's are those in AppConfig's install list.
     */
    public Promise<List<AppData>, Throwable, Void> getVirtualApps(Activity context, int flags, boolean secretZone) {
        return TaskRunner.defer().when(() -> {
            List<AppData> list = new ArrayList<>();
            for (InstalledAppInfo info : VirtualCore.get().a(flags)) {
                PackageAppData data = new PackageAppData(context, info);
                for (int userId : info.getInstalledUsers()) {
                    if (AppConfig.getInstance().hasInstallInfo(info.a, userId) != secretZone) continue;
                    list.add(userId == 0 ? data : new MultiplePackageAppData(data, userId));
                }
            }
            return list;
        });
    }
}
