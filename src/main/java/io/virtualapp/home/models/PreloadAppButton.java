/*
 * A grid tile whose name, icon and package details are all filled in through setters after
 * construction, since the constructor sets nothing. getAppInfoLite turns the stored package name
 * into the AppInfoLite handed on for cloning.
 */
package io.virtualapp.home.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.blankj.utilcode.util.AppUtils;

/**
 * Offers to clone a social app that is on the device but not cloned yet.
 */
public class PreloadAppButton extends AppData {
    private String pkgName;
    private String packagePath;
    private String versionName;
    private int versionCode;
    private AppUtils.AppInfo appInfo;

    public PreloadAppButton(Context context) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setPackagePath(String packagePath) {
        this.packagePath = packagePath;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setAppInfo(AppUtils.AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * Builds a new AppInfoLite on each call; call setPkgName first, or its packageName is null.
     */
    public AppInfoLite getAppInfoLite() {
        return new AppInfoLite(pkgName);
    }
}
