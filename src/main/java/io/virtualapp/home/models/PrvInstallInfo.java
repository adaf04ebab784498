package io.virtualapp.home.models;

import java.io.Serializable;

/**
 * One entry of the install list that AppConfig keeps in Prefs.
 */
public class PrvInstallInfo implements Serializable {
    private final String pkg;
    private final int userId;

    public PrvInstallInfo(String pkg, int userId) {
        this.pkg = pkg;
        this.userId = userId;
    }

    public String getPackageName() {
        return pkg;
    }

    public int getUserId() {
        return userId;
    }
}
