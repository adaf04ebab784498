/*
 * A grid tile with the add-app label and icon, keeping AppData's defaults of user -1 and no
 * package.
 */
package io.virtualapp.home.models;

import android.content.Context;

import androidx.core.content.ContextCompat;

import io.virtualapp.R;

public class AddAppButton extends AppData {
    public AddAppButton(Context context) {
        name = context.getString(R.string.tile_add_app);
        icon = ContextCompat.getDrawable(context, R.drawable.ic_add_app);
    }
}
