/*
 * A centered popup offering the 64-bit add-on. Building it deletes the cached add-on APK and
 * showing it logs an event. Its single button logs another event and, once the popup is dismissed,
 * launches the installed add-on.
 */
package io.virtualapp.dialog;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;

import io.virtualapp.R;
import io.virtualapp.addon.AddonInstaller;
import io.virtualapp.helper.AnalyticsTracker;

public class Plugin64DialogView extends CenterPopupView {
    private final AnalyticsTracker eventReporter;

    public Plugin64DialogView(@NonNull Context context) {
        super(context);
        eventReporter = AnalyticsTracker.getInstance(context);
        // Runs at construction, before show. Each new dialog therefore clears the external-cache
        // APK that installAddon would otherwise reuse.
        AddonInstaller.uninstallAddon(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView installButton = findViewById(R.id.tv_install_btn);
        installButton.setOnClickListener(v -> dismissWith(() -> {

            // Logged first, so the tap is counted even when the launch below fails.
            eventReporter.logEventWithParam(AnalyticsTracker.bit64InstallEvent, AnalyticsTracker.bit64InstallEvent);
            // Launch failures are only printed. The dialog is already gone, so the user sees nothing.
            try{
                AddonInstaller.launchAddon();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }));
    }

    @Override
    public BasePopupView show() {
        // Logged before super.show(), on each call.
        eventReporter.logEventWithParam(AnalyticsTracker.bit64DialogEvent, AnalyticsTracker.bit64DialogEvent);
        return super.show();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_plugin_64bit;
    }
}
