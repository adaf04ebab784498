/*
 * Shows one list row per clone and user, with the location mode and coordinates read from
 * VirtualLocationManager. Tapping a row opens a dialog with latitude and longitude fields: its set
 * button stores mode 1 with the typed coordinates, its other button stores mode 0. setLocation
 * writes to VirtualLocationManager, then updates the row in memory and redraws the list without
 * reloading the clones.
 */
package io.virtualapp.home.location;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.ipc.VirtualLocationManager;
import com.lody.virtual.remote.InstalledAppInfo;
import com.lody.virtual.remote.vloc.VLocation;

import io.virtualapp.R;
import io.virtualapp.abs.ui.VActivity;
import io.virtualapp.home.adapters.LocationAdapter;
import io.virtualapp.home.models.LocationData;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every clone with its location. Tapping one sets a fixed location for it or returns it to
 * the real one; the engine keeps the choice per package and user.
 */
public class LocationSettingsActivity extends VActivity {
    private LocationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_settings);
        ListView listView = findViewById(R.id.location_list);
        adapter = new LocationAdapter(this);
        listView.setAdapter(adapter);
        // The adapter's item at the tapped position is the LocationData object the dialog edits in
        // place.
        listView.setOnItemClickListener((parent, view, position, id) -> showLocationDialog(adapter.getItem(position)));
        adapter.setList(loadClones());
    }

    private List<LocationData> loadClones() {
        PackageManager pm = getPackageManager();
        List<LocationData> list = new ArrayList<>();
        for (InstalledAppInfo info : VirtualCore.get().a(0)) {
            // One row per user id the package is installed for, so a package cloned into users 0
            // and 2 gives two rows.
            for (int userId : info.getInstalledUsers()) {
                ApplicationInfo appInfo = info.a(userId);
                LocationData data = new LocationData();
                data.icon = appInfo.loadIcon(pm);
                data.name = appInfo.loadLabel(pm).toString();
                data.packageName = info.a;
                data.userId = userId;
                data.mode = VirtualLocationManager.get().getMode(userId, info.a);
                data.location = VirtualLocationManager.get().getLocation(userId, info.a);
                list.add(data);
            }
        }
        return list;
    }

    private void showLocationDialog(LocationData data) {
        EditText latitude = new EditText(this);
        EditText longitude = new EditText(this);
        latitude.setHint(R.string.location_latitude);
        longitude.setHint(R.string.location_longitude);
        // Decimal and signed, so values such as -33.86 for southern latitudes or western
        // longitudes can be typed.
        latitude.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        longitude.setInputType(latitude.getInputType());
        // With no stored location both fields stay empty and show only their hints.
        if (data.location != null) {
            latitude.setText(String.valueOf(data.location.latitude));
            longitude.setText(String.valueOf(data.location.longitude));
        }
        LinearLayout fields = new LinearLayout(this);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(latitude);
        fields.addView(longitude);
        new AlertDialog.Builder(this)
                .setTitle(data.name)
                .setView(fields)
                .setPositiveButton(R.string.location_set, (dialog, which) -> {
                    try {
                        // Mode 1 together with the parsed coordinates, passed as latitude then
                        // longitude.
                        setLocation(data, 1, new VLocation(Double.parseDouble(latitude.getText().toString()),
                                Double.parseDouble(longitude.getText().toString())));
                    } catch (NumberFormatException e) {
                        // If either field is empty or not a number, parsing throws, nothing is
                        // stored and the dialog simply closes.
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(R.string.real_location, (dialog, which) -> setLocation(data, 0, data.location))
                .show();
    }

    private void setLocation(LocationData data, int mode, VLocation location) {
        VirtualLocationManager.get().setMode(data.userId, data.packageName, mode);
        // A null location, as on the real-location path of a clone never given coordinates, leaves
        // the stored location as it was.
        if (location != null) {
            VirtualLocationManager.get().setLocation(data.userId, data.packageName, location);
        }
        data.mode = mode;
        data.location = location;
        // The row object was changed in place above, so a redraw is enough to show the new mode
        // and coordinates.
        adapter.notifyDataSetChanged();
    }
}
