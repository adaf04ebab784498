/*
 * Base of every grid tile type: holds a name, an icon and three public flags, while subclasses
 * override the user, package, URL and reorder getters.
 */
package io.virtualapp.home.models;

import android.graphics.drawable.Drawable;

/**
 * One tile of the home grid. Tiles that are not clones keep user id -1 and no package.
 */
public abstract class AppData {
    /**
     * Public and mutable, so grid code can set these flags directly; the getters below only read
     * them.
     */
    public boolean isFirstOpen;
    public boolean isLoading;
    public boolean isVip;
    protected String name;
    protected Drawable icon;

    public int getUserId() {
        return -1;
    }

    public String getPackageName() {
        return null;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getIconUrl() {
        return null;
    }

    public String getGoogleUrl() {
        return null;
    }

    public boolean isFirstOpen() {
        return isFirstOpen;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isVip() {
        return isVip;
    }

    public boolean canReorder() {
        return false;
    }
}
