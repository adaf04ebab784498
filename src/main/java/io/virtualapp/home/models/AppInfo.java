package io.virtualapp.home.models;

import android.graphics.drawable.Drawable;

/**
 * A device app in the picker. cloneCount is how many users already hold a clone of it.
 */
public class AppInfo {
    public String packageName;
    public Drawable icon;
    public CharSequence name;
    public int cloneCount;
}
