/*
 * A single shared instance whose getAppData passes a package name and 0 to VirtualCore's b and
 * wraps a non-null InstalledAppInfo as a PackageAppData, with App.getApp() as context.
 */
package io.virtualapp.home.repo;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstalledAppInfo;

import io.virtualapp.App;
import io.virtualapp.home.models.PackageAppData;

/**
 * Builds the tile data of a package cloned into the engine.
 */
public class AppDataStore {
    private static final AppDataStore INSTANCE = new AppDataStore();

    public static AppDataStore getInstance() {
        return INSTANCE;
    }

    public PackageAppData getAppData(String packageName) {
        InstalledAppInfo info = VirtualCore.get().b(packageName, 0);
        // A null result yields null rather than a tile, so callers must check it.
        return info == null ? null : new PackageAppData(App.getApp(), info);
    }
}
