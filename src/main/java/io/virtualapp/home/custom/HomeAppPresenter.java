/*
 * Presenter behind the grid of cloned apps. It loads the list through PathHelper, adds, deletes
 * and opens clones, and creates shortcuts. Slow work runs in TaskRunner background tasks, with
 * progress dialogs, and the results go back to the view. The secretZone flag picks which apps are
 * loaded and whether adds and deletes are also recorded in AppConfig's install list. A plugin
 * popup is built only when the engine check in the constructor fails, and it is shown on install
 * failure or launch failure.
 */
package io.virtualapp.home.custom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.i.e_2;
import com.lody.virtual.client.i.k;
import com.lody.virtual.helper.compat.PermissionCompat;
import com.lody.virtual.remote.InstalledAppInfo;
import com.lody.virtual.server.bit64.V64BitHelper;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

import io.virtualapp.R;
import io.virtualapp.abs.ui.TaskRunner;
import io.virtualapp.config.AppConfig;
import io.virtualapp.dialog.Plugin64DialogView;
import io.virtualapp.helper.ShortcutHelper;
import io.virtualapp.helper.VirtualShortcutManager;
import io.virtualapp.home.AppListContract;
import io.virtualapp.home.AppSettingActivity;
import io.virtualapp.home.PermissionRequestActivity;
import io.virtualapp.home.repo.AppDataStore;
import io.virtualapp.home.repo.PathHelper;
import io.virtualapp.home.models.AppData;
import io.virtualapp.home.models.AppInfoLite;
import io.virtualapp.home.models.MultiplePackageAppData;
import io.virtualapp.home.models.PackageAppData;
import io.virtualapp.home.models.PrvInstallInfo;

import jonathanfinerty.once.Once;

public class HomeAppPresenter implements AppListContract.Presenter {

    private AppListContract.View presenterView;
    private PathHelper appRepository;
    private Activity activity;
    private Plugin64DialogView plugin64Dialog;
    /**
     * Stays null when the constructor condition holds, so every use checks for null first.
     */
    private BasePopupView popup;
    /** The zone's grid holds the clones in AppConfig's install list; the home grid the others. */
    private final boolean secretZone;

    public HomeAppPresenter(AppListContract.View view) {
        this.presenterView = view;
        this.activity = view.getActivity();
        this.appRepository = new PathHelper(activity);
        // Fixed by the activity type at construction; it drives both loadApps and addApp.
        this.secretZone = activity instanceof SecretZoneMainActivity;
        presenterView.setPresenter(this);
        // 失败弹窗
        if(!(VirtualCore.J()
                .r() && ShortcutHelper.isAddonCompatible())) {
            plugin64Dialog = new Plugin64DialogView(activity);
            popup = new XPopup.Builder(activity).hasShadowBg(true).autoDismiss(true).asCustom(plugin64Dialog);
        }

    }

    /**
     * startTime and spendTime are read back to back, so spendTime is near zero and the background
     * wait lasts close to the full 1500 ms. After that the model's loading flag is cleared and the
     * view refreshes it.
     */
    private void finishLoading(AppData model) {
        TaskRunner.defer().when(() -> {
            long startTime = System.currentTimeMillis();
            long spendTime = System.currentTimeMillis() - startTime;
            if (spendTime < 1500) {
                try {
                    Thread.sleep(1500 - spendTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).done(v -> {
            // Only these two model types have their flags changed; any other AppData is refreshed
            // unchanged.
            if (model instanceof PackageAppData) {
                ((PackageAppData) model).isLoading = false;
                ((PackageAppData) model).isFirstOpen = true;
            } else if (model instanceof MultiplePackageAppData) {
                ((MultiplePackageAppData) model).isLoading = false;
                ((MultiplePackageAppData) model).isFirstOpen = true;
            }
            presenterView.refreshApp(model);
        });
    }

    @Override
    public String getLabel(String packageName) {
        return appRepository.getLabel(packageName);
    }

    @Override
    public void start() {
        loadApps();
        // The Once key persists across launches, so the dialog appears once per install.
        if (!Once.beenDone("Should show add app guide")) {
            presenterView.showGmsInstallDialog();
            Once.markDone("Should show add app guide");
        }
    }

    @Override
    public void openApp(AppData data) {
        try {
            int userId = data.getUserId();
            String packageName = data.getPackageName();
            // A userId of -1 or a null package means there is nothing to open, so it returns
            // silently.
            if (userId == -1 || packageName == null) {
                return;
            }

            boolean handleLaunch = false;

            // From API 23 on, the 64-bit engine and runtime permissions are checked before launch;
            // older versions launch directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                InstalledAppInfo installedAppInfo = VirtualCore.J().b(packageName, userId);
                ApplicationInfo info = installedAppInfo.a(userId);
                boolean is64bit = VirtualCore.J().i(installedAppInfo.a);
                // check64BitPermission returns true after it has shown the engine notice, which
                // stops the open.
                if (is64bit && check64BitPermission()) {
                    return;
                }

                if (PermissionCompat.a(info)) {
                    String[] permissions = k.c().a(installedAppInfo.a);
                    if(PermissionCompat.a(permissions, is64bit)) {
                        handleLaunch = true;
                    } else {
                        // Launch is left to the permission flow (request code 6), so handleLaunch
                        // stays false here.
                        PermissionRequestActivity.requestPermission(activity, permissions, data.getName(), userId, packageName, 6);
                    }
                } else {
                    handleLaunch = true;
                }
            } else handleLaunch = true;

            if (!handleLaunch) return;

            // Cleared before launching so the item no longer counts as first-opened.
            data.isFirstOpen = false;
            launchApp(userId, packageName);
        }catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void deleteApp(AppData data) {
        // The item leaves the view before the background removal, and it is not restored if
        // removal fails.
        presenterView.removeApp(data);
        ProgressDialog dialog = ProgressDialog.show(activity, activity.getString(R.string.tip_delete), data.getName());
        TaskRunner.defer().when(() -> {
            appRepository.removeVirtualApp(data.getPackageName(),data.getUserId());
            // Also drops the AppConfig install entry whatever secretZone is, so entries for the
            // zone grid are cleared too.
            AppConfig.getInstance().removeInstallInfo(data.getPackageName(),data.getUserId());
        }).fail(error -> {
            error.printStackTrace();
            dialog.dismiss();
        }).done(v -> {
            Log.w("remove","dismiss");
            dialog.dismiss();
        });

    }

    @Override
    public boolean check64BitPermission() {
        // Returns true only when VirtualCore.J().r() holds and V64BitHelper.d() is false; true
        // tells the caller to stop.
        if (VirtualCore.J().r()) {
            if (!V64BitHelper.d()) {
                presenterView.showEngineNotice();
                return true;
            }
        }
        return false;
    }

    @Override
    public void createShortcut(int userId, String packageName) {
        createShortcut(activity, userId, packageName);
    }

    public static void createShortcut(Activity activity, int userId, String packageName) {
        VirtualShortcutManager.getInstance().createShortcut(activity, userId, packageName, new VirtualCore.g() {
            @Override
            public String a(String name) {
                // The label adds userId + 1 to the given name, for example "Chat" with userId 0
                // becomes "Chat1".
                return name + (userId + 1);
            }

            @Override
            public Bitmap a(Bitmap icon) {
                return icon;
            }
        });
    }



    @Override
    public void openAppSettings(int userId, String packageName) {
        AppSettingActivity.start(activity, packageName, userId);
    }

    @Override
    public void addApp(AppInfoLite info) {
        // Lambdas cannot assign locals, so this holder carries the userId and app data from the
        // background stages to done.
        class InstallHolder {
            private int userId;
            private PackageAppData appData;
        }
        InstallHolder holder = new InstallHolder();
        ProgressDialog dialog = ProgressDialog.show(activity, null, activity.getString(R.string.tip_add_apps));
        TaskRunner.defer().when(() -> {
            // If an InstalledAppInfo exists for user 0, a new userId is taken from it; otherwise
            // the app is added to the repository as user 0.
            InstalledAppInfo installedAppInfo = VirtualCore.J().b(info.packageName, 0);
            if (installedAppInfo != null) {
                holder.userId = com.lody.virtual.f.a_2.a(0, installedAppInfo);
                if (secretZone) AppConfig.getInstance().addInstallInfo(new PrvInstallInfo(info.packageName,holder.userId));
            }else {
                if (appRepository.addVirtualApp(info).success) {
                    if (secretZone) AppConfig.getInstance().addInstallInfo(new PrvInstallInfo(info.packageName,0));
                } else {
                    // Failure to add goes to fail, which dismisses the dialog and shows the plugin
                    // popup if one was built.
                    throw new IllegalStateException();
                }
            }
        }).then(v -> {
            holder.appData = AppDataStore.getInstance().getAppData(info.packageName);
        }).fail(error -> {
            error.printStackTrace();
            dialog.dismiss();
            if(popup != null)popup.show();
        }).done(v -> {
            // userId 0 means a first install, shown as a PackageAppData. Any other id wraps the
            // same data in a MultiplePackageAppData for that user.
            if (holder.userId == 0) {
                //直接创建
                PackageAppData data = holder.appData;
                // The item shows as loading until finishLoading clears the flag about 1.5 s later.
                data.isLoading = true;
                presenterView.onAppAdded(data);
                finishLoading(data);
            } else {
                //创建Virtual用户
                MultiplePackageAppData data = new MultiplePackageAppData(holder.appData, holder.userId);
                data.isLoading = true;
                presenterView.onAppAdded(data);
                finishLoading(data);
            }
            dialog.dismiss();
        });

    }

    @Override
    public int getAppCount() {
        return VirtualCore.J().a(0).size();
    }

    private void launchApp(int userId, String packageName) {
        // The engine checks run only when VirtualCore.J().i(packageName) is true; other packages
        // go straight to launch.
        if (VirtualCore.J().i(packageName)) {
            if (!(VirtualCore.J().r()
                    && ShortcutHelper.isAddonCompatible())) {

                // The popup is shown only if it exists and is not already showing; the toast
                // appears either way.
                if (popup != null && popup.isDismiss()) popup.show();
                Toast.makeText(activity, R.string.engine_install, Toast.LENGTH_SHORT).show();
                return;
            }

            if (!V64BitHelper.d()) {
                Toast.makeText(activity, R.string.engine_permission, Toast.LENGTH_SHORT).show();
                presenterView.showEngineNotice();
                return;
            }
        }
        // Reached only when no check above returned early.
        e_2.h().a(userId, packageName);
    }

    @Override
    public void loadApps() {
        presenterView.showLoading();
        // The view shows loading first; 100 and secretZone are passed to the repository, and the
        // result goes to onAppsLoaded or onLoadError.
        appRepository.getVirtualApps(activity, 100, secretZone)
                .done(presenterView::onAppsLoaded)
                .fail(presenterView::onLoadError);
    }

    @Override
    public boolean isEditing() {
        return false;
    }

    @Override
    public void onStop() {
    }

    @Override
    public void setDisabled(boolean disabled) {
    }

    public void openGps(int pos) {
        // Only position 0 opens the GPS screen; other positions do nothing.
        if(pos == 0){
            Intent intent = new Intent(activity, VirtualGPS.class);
            activity.startActivity(intent);
        }
    }
}
