/*
 * A grid tile with the secret-zone label and icon; like the other buttons it keeps user -1 and no
 * package.
 */
package io.virtualapp.home.models;

import android.content.Context;

import androidx.core.content.ContextCompat;

import io.virtualapp.R;

public class SecretZoneButton extends AppData {
    public SecretZoneButton(Context context) {
        name = context.getString(R.string.tile_secret_zone);
        icon = ContextCompat.getDrawable(context, R.drawable.ic_secret_zone);
    }
}
