/*
 * Defines the two sides of the home app list. The View shows loading state, the app list, the
 * bottom area and notices, and exposes its activity. The Presenter loads, opens, adds and deletes
 * clones, opens their settings or shortcuts, and answers queries such as count, label and editing
 * state. setPresenter joins the two.
 */
package io.virtualapp.home;

import android.app.Activity;

import io.virtualapp.home.models.AppData;
import io.virtualapp.home.models.AppInfoLite;

import java.util.List;

public interface AppListContract {

    interface View {
        Activity getActivity();

        void setPresenter(Presenter presenter);

        void showLoading();

        void hideLoading();

        void onAppsLoaded(List<AppData> data);

        void onLoadError(Throwable err);

        void onAppAdded(AppData data);

        void refreshApp(AppData data);

        void removeApp(AppData data);

        void showBottomArea();

        void hideBottomArea();

        void showGmsInstallDialog();

        void showEngineNotice();
    }

    interface Presenter {
        void start();

        void loadApps();

        void openApp(AppData data);

        void addApp(AppInfoLite info);

        void deleteApp(AppData data);

        void openAppSettings(int userId, String packageName);

        void createShortcut(int userId, String packageName);

        String getLabel(String packageName);

        boolean check64BitPermission();

        int getAppCount();

        boolean isEditing();

        void setDisabled(boolean disabled);

        void onStop();
    }
}
