package io.virtualapp.splash;

import android.os.Bundle;

import com.game.virtual.controller.AdsManager;

import io.virtualapp.abs.ui.VActivity;
import io.virtualapp.config.AppConfig;
import io.virtualapp.home.custom.MainActivity;

public class SplashActivity extends VActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdsManager adsManager = AdsManager.getInstance(this);
        // VIP removes ads, so a VIP user goes on to home at once.
        if (AppConfig.getInstance().isVip()) {
            onAppOpenAdDismissed();
            return;
        }
        // Without a loaded ad the manager only starts a load and never calls back, so go on at once.
        boolean hasAd = adsManager.isAdAvailable();
        adsManager.showAppOpenAdFromSplash(this);
        if (!hasAd) {
            onAppOpenAdDismissed();
        }
    }

    public void onAppOpenAdDismissed() {
        MainActivity.launch(this);
        finish();
    }
}
