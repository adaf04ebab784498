/*
 * A grid tile built from the modify-location label and the location icon; user -1 and no package
 * come from AppData.
 */
package io.virtualapp.home.models;

import android.content.Context;

import androidx.core.content.ContextCompat;

import io.virtualapp.R;

public class ModifyLocationButton extends AppData {
    public ModifyLocationButton(Context context) {
        name = context.getString(R.string.tile_modify_location);
        icon = ContextCompat.getDrawable(context, R.drawable.ic_location);
    }
}
