/*
 * Application entry point. It keeps itself in a static field for getApp and starts the utility,
 * once-tracking and virtual engine libraries. It then asks the server for the ad list and stores
 * the parsed data in AppConfig, adds a shortcut, and records the first install time.
 */
package io.virtualapp;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.lody.virtual.client.core.VirtualCore;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;

import app.data.prefs.Prefs;
import io.virtualapp.config.AppConfig;
import io.virtualapp.helper.ShortcutHelper;
import io.virtualapp.home.models.AdListBean;
import io.virtualapp.hook.TaskDescriptionHook;
import jonathanfinerty.once.Once;
import okhttp3.Call;
import webapi.ServerRequests;

public class App extends Application {
    private static App app;

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that code reached from the calls below can already use
        // getApp.
        app = this;
        Utils.init(this);
        Once.initialise(this);
        VirtualCore.get().startup(this);
        VirtualCore.get().setTaskDescriptionDelegate(new TaskDescriptionHook());
        // The home grid shows the ad list's entries after the first as gift tiles.
        ServerRequests.getAdList("App", getPackageName(), getPackageName(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    AppConfig.getInstance().setAdList(AdListBean.fromJson(response).getData());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        new ShortcutHelper().addShortcut(this);
        // Written once, on the first start; billing reads it.
        if (Prefs.get("installTime", 0L) == 0L) {
            Prefs.put("installTime", System.currentTimeMillis());
        }
    }
}
