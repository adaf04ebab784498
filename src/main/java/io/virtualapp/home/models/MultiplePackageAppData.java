package io.virtualapp.home.models;

/**
 * A further clone of a package, in user 1 or above; those users need VIP.
 */
public class MultiplePackageAppData extends AppData {
    public int userId;
    public PackageAppData appData;

    public MultiplePackageAppData(PackageAppData appData, int userId) {
        this.appData = appData;
        this.userId = userId;
        name = appData.getName();
        icon = appData.getIcon();
        isVip = userId > 0;
    }

    @Override
    public int getUserId() {
        return userId;
    }

    @Override
    public String getPackageName() {
        return appData.packageName;
    }

    @Override
    public boolean canReorder() {
        return true;
    }
}
