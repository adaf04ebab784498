package io.virtualapp;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.lody.virtual.client.core.VirtualCore;

import app.data.prefs.Prefs;
import io.virtualapp.hook.TaskDescriptionHook;
import jonathanfinerty.once.Once;

public class App extends Application {
    private static App app;

    public static App getApp() {
        return app;
    }

    public static App getInstance() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        Utils.init(this);
        Once.initialise(this);
        VirtualCore.get().startup(this);
        VirtualCore.get().setTaskDescriptionDelegate(new TaskDescriptionHook());
        // Written once, on the first start; billing reads it.
        if (Prefs.get("installTime", 0L) == 0L) {
            Prefs.put("installTime", System.currentTimeMillis());
        }
    }
}
