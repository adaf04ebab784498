/*
 * Gets the add-on APK from this app's assets onto storage and hands it to the system package
 * installer. It can also delete that copy or launch the installed add-on by package name.
 * installAddon and getAddonPath build the same external-cache path, so a file left there by an
 * earlier call is reused, and uninstallAddon deletes that file. The internal-cache copy made on
 * fallback lies outside that path and stays.
 */
package io.virtualapp.addon;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ResourceUtils;

import io.virtualapp.config.AppConfig;
import io.virtualapp.helper.AppLauncher;

import java.io.File;

public class AddonInstaller {
    /**
     * Ends the cached file name and the asset name; launchAddon uses the same text without ".apk"
     * as the add-on's package suffix.
     */
    private static final String ADDON_APK_SUFFIX = ".addon.arm64.apk";

    /**
     * Any exception from the delete is swallowed, so a missing file or a failed delete gives the
     * caller no sign.
     */
    public static void uninstallAddon(Context context){
        try {
            FileUtils.delete(getAddonPath(context));
        }catch (Exception ex){}
    }

    /**
     * The path is the external app cache plus package, ADDON_CODE and the suffix, e.g.
     * ".../a.b200.addon.arm64.apk", the file that installAddon uses.
     */
    public static String getAddonPath(Context context){
       return  PathUtils.getExternalAppCachePath() + File.separator
                + context.getApplicationContext().getPackageName() + AppConfig.ADDON_CODE + ADDON_APK_SUFFIX;
    }

    /**
     * Copies the asset only when the external-cache file is missing and logs whether the copy
     * worked. It then installs from that path whatever the copy result.
     */
    @Deprecated
    public static void installAddonLegacy(Context context){
        String apkPath = getAddonPath(context);
        if(!FileUtils.isFileExists(apkPath)){
            boolean copied = ResourceUtils.copyFileFromAssets(context.getApplicationContext().getPackageName() + ADDON_APK_SUFFIX,
                    apkPath);
            LogUtils.w("copy success?:" + copied );
        }
        AppUtils.installApp(apkPath);
    }

    /**
     * Unlike installAddonLegacy, it builds the install intent itself so that it can share the file
     * through a content URI on Android 7.0 and later.
     */
    public static void installAddon(Context context){

        String apkPath = PathUtils.getExternalAppCachePath() + File.separator
                + context.getApplicationContext().getPackageName() + AppConfig.ADDON_CODE + ADDON_APK_SUFFIX;
        // A cached APK is reused. The asset, named without the code, is copied only when the file
        // is missing; when that copy fails, it is copied under its own name into the internal cache.
        if(!(FileUtils.isFileExists(apkPath) || ResourceUtils.copyFileFromAssets(context.getApplicationContext().getPackageName() + ADDON_APK_SUFFIX,
                apkPath))){
            // The fallback name drops ADDON_CODE, e.g. ".../a.b.addon.arm64.apk". The result of
            // this copy is not checked.
            apkPath = PathUtils.getInternalAppCachePath() + File.separator
                    + context.getApplicationContext().getPackageName() + ADDON_APK_SUFFIX;
            ResourceUtils.copyFileFromAssets(context.getApplicationContext().getPackageName() + ADDON_APK_SUFFIX,
                    apkPath);
        }

        File apkFile = new File(apkPath);
        Uri apkUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判断版本是否在7.0以上
            apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apkFile);
        } else {
            apkUri = Uri.fromFile(apkFile);
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            //创建一个隐式意图对象
            //给一个意图对象指定访问哪些组件
            intent.addCategory("android.intent.category.DEFAULT");
            // NEW_TASK lets startActivity work when context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                // Without this grant the installer cannot read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // This MIME type is what makes the package installer take the VIEW intent.
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The package name is this app's package plus ".addon.arm64".
     */
    public static void launchAddon(){
        AppLauncher.launchApp(AppUtils.getAppPackageName() + ".addon.arm64");
    }
}
