package io.virtualapp.home.models;

import android.graphics.drawable.Drawable;

import com.lody.virtual.remote.vloc.VLocation;

/**
 * One clone in the location list: mode 0 uses the real location, otherwise the fixed location.
 */
public class LocationData {
    public Drawable icon;
    public String name;
    public String packageName;
    public int userId;
    public int mode;
    public VLocation location;
}
