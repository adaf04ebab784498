// Stand-in for the virtualisation engine, which can't be had here: the location mode and fixed location kept per clone.
package com.lody.virtual.client.ipc;

import android.content.Context;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.vloc.VLocation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the settings in this process and a text file, where the engine's manager forwards each
 * call to its location service.
 */
public class VirtualLocationManager {
    private static final String LOCATIONS = "virtual_locations.txt";
    private static final VirtualLocationManager INSTANCE = new VirtualLocationManager();
    // keyed "userId pkg"
    private final Map<String, Integer> modes = new LinkedHashMap<>();
    private final Map<String, VLocation> locations = new LinkedHashMap<>();
    private Context loadedFor;

    public static VirtualLocationManager get() {
        return INSTANCE;
    }

    public synchronized int getMode(int userId, String pkg) {
        Integer mode = load().get(userId + " " + pkg);
        return mode == null ? 0 : mode;
    }

    public synchronized void setMode(int userId, String pkg, int mode) {
        load().put(userId + " " + pkg, mode);
        save();
    }

    public synchronized VLocation getLocation(int userId, String pkg) {
        load();
        return locations.get(userId + " " + pkg);
    }

    public synchronized void setLocation(int userId, String pkg, VLocation loc) {
        load();
        locations.put(userId + " " + pkg, loc);
        save();
    }

    // Lines are "userId pkg mode [latitude longitude]"; reread when the engine started afresh.
    private Map<String, Integer> load() {
        if (loadedFor != VirtualCore.get().c()) {
            loadedFor = VirtualCore.get().c();
            modes.clear();
            locations.clear();
            for (String[] line : VirtualCore.get().readRecord(LOCATIONS)) {
                String key = line[0] + " " + line[1];
                modes.put(key, Integer.parseInt(line[2]));
                if (line.length > 4) {
                    locations.put(key, new VLocation(Double.parseDouble(line[3]), Double.parseDouble(line[4])));
                }
            }
        }
        return modes;
    }

    private void save() {
        Set<String> keys = new LinkedHashSet<>(modes.keySet());
        keys.addAll(locations.keySet());
        List<String> lines = new ArrayList<>();
        for (String key : keys) {
            Integer mode = modes.get(key);
            VLocation loc = locations.get(key);
            lines.add(key + " " + (mode == null ? 0 : mode) + (loc == null ? "" : " " + loc.latitude + " " + loc.longitude));
        }
        VirtualCore.get().writeRecord(LOCATIONS, lines);
    }
}
