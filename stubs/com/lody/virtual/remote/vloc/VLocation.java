// Stand-in for the virtualisation engine, which can't be had here: a fixed location handed to a clone.
package com.lody.virtual.remote.vloc;

public class VLocation {
    public double latitude;
    public double longitude;

    public VLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
