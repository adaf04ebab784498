/*
 * Opened through start with the package name and virtual user id as extras. onCreate reads them
 * back, gets the clone's ApplicationInfo from the virtual engine, and shows its icon and label.
 */
package io.virtualapp.home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lody.virtual.client.core.VirtualCore;

import io.virtualapp.R;
import io.virtualapp.abs.ui.VActivity;
import io.virtualapp.home.custom.HomeAppPresenter;

/**
 * One clone's screen: its icon and name, and a button that puts its shortcut on the home screen.
 */
public class AppSettingActivity extends VActivity {

    /**
     * These extra keys must match the ones onCreate reads.
     */
    public static void start(Activity activity, String packageName, int userId) {
        Intent intent = new Intent(activity, AppSettingActivity.class);
        intent.putExtra("pkg", packageName);
        intent.putExtra("user_id", userId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        String packageName = getIntent().getStringExtra("pkg");
        // A missing user id extra falls back to 0.
        int userId = getIntent().getIntExtra("user_id", 0);
        ApplicationInfo info = VirtualCore.get().b(packageName, userId).a(userId);
        ((ImageView) findViewById(R.id.app_setting_icon)).setImageDrawable(info.loadIcon(getPackageManager()));
        ((TextView) findViewById(R.id.app_setting_name)).setText(info.loadLabel(getPackageManager()));
        // Hands the shortcut work to the static HomeAppPresenter.createShortcut, with this
        // activity, the user id and the package.
        findViewById(R.id.app_setting_shortcut).setOnClickListener(v -> HomeAppPresenter.createShortcut(this, userId, packageName));
    }
}
