/*
 * Lists each launchable package on the device, except this app, in a three-column staggered grid,
 * along with how many clones each has. Taps toggle selection. Confirm returns the selected
 * packages as AppInfoLite under "va.extra.APP_INFO_LIST" with RESULT_OK. The list is built
 * synchronously in onCreate.
 */
package io.virtualapp.home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstalledAppInfo;

import io.virtualapp.R;
import io.virtualapp.abs.ui.VActivity;
import io.virtualapp.home.adapters.CloneAppListAdapter;
import io.virtualapp.home.models.AppInfo;
import io.virtualapp.home.models.AppInfoLite;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks device apps to clone. Returns the picked packages to the caller of request 5.
 */
public class ListAppActivity extends VActivity {
    private CloneAppListAdapter adapter;

    public static void start(Activity activity) {
        // The caller must match request code 5 in its onActivityResult.
        activity.startActivityForResult(new Intent(activity, ListAppActivity.class), 5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_app);
        RecyclerView recyclerView = findViewById(R.id.list_app_recycler);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        adapter = new CloneAppListAdapter(this);
        adapter.setActionListener(new CloneAppListAdapter.OnCloneActionListener() {
            @Override
            public void onItemClick(AppInfo model, int position) {
                adapter.toggleSelected(position);
            }

            @Override
            public boolean isItemSelectable(int position) {
                // Every row can be selected, whatever its clone count.
                return true;
            }
        });
        recyclerView.setAdapter(adapter);
        // Runs on the main thread, loading a label and icon for each package before the screen
        // shows.
        adapter.setAppList(loadLaunchableApps());
        findViewById(R.id.list_app_confirm).setOnClickListener(v -> {
            ArrayList<AppInfoLite> picked = new ArrayList<>();
            // The result follows the order of getSelectedIndices and carries only package names.
            for (int index : adapter.getSelectedIndices()) {
                picked.add(new AppInfoLite(adapter.getItem(index).packageName));
            }
            // Leaving any other way keeps the default RESULT_CANCELED.
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("va.extra.APP_INFO_LIST", picked));
            finish();
        });
    }

    private List<AppInfo> loadLaunchableApps() {
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // LinkedHashMap keeps the query's order; a package with several launcher activities is
        // added only once.
        Map<String, AppInfo> apps = new LinkedHashMap<>();
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(launcher, 0)) {
            String packageName = resolveInfo.activityInfo.packageName;
            // This app is excluded, and a package already seen is skipped.
            if (packageName.equals(getPackageName()) || apps.containsKey(packageName)) {
                continue;
            }
            AppInfo info = new AppInfo();
            info.packageName = packageName;
            info.name = resolveInfo.activityInfo.applicationInfo.loadLabel(pm);
            info.icon = resolveInfo.activityInfo.applicationInfo.loadIcon(pm);
            // Looked up under user 0. Null means no clone and a count of 0; otherwise the count is
            // the number of installed users, e.g. users 0 and 1 give 2.
            InstalledAppInfo installed = VirtualCore.get().b(packageName, 0);
            info.cloneCount = installed == null ? 0 : installed.getInstalledUsers().length;
            apps.put(packageName, info);
        }
        return new ArrayList<>(apps.values());
    }
}
