/*
 * A grid tile with the remove-ads label and icon, keeping AppData's defaults of user -1 and no
 * package.
 */
package io.virtualapp.home.models;

import android.content.Context;

import androidx.core.content.ContextCompat;

import io.virtualapp.R;

public class RemoAds extends AppData {
    public RemoAds(Context context) {
        name = context.getString(R.string.tile_remove_ads);
        icon = ContextCompat.getDrawable(context, R.drawable.ic_remove_ads);
    }
}
