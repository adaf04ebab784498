/*
 * Shows LocationData entries as list rows through SimpleListAdapter. createView inflates a row and
 * stores a LocationViewHolder in its tag, and bindView reads that tag back to fill the icon, name
 * and location text. Because bindView casts the tag, every row it receives must have come from
 * createView.
 */
package io.virtualapp.home.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.virtualapp.R;
import io.virtualapp.abs.ui.SimpleListAdapter;
import io.virtualapp.home.models.LocationData;

public class LocationAdapter extends SimpleListAdapter<LocationData> {
    public LocationAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createView(int position, ViewGroup parent) {
        View convertView = inflate(R.layout.item_location_app, parent, false);
        convertView.setTag(new LocationViewHolder(convertView));
        return convertView;
    }

    @Override
    protected void bindView(View itemView, LocationData data, int position) {
        LocationViewHolder holder = (LocationViewHolder) itemView.getTag();
        holder.iconView.setImageDrawable(data.icon);
        // Only a userId above 0 gets a suffix, shown as userId + 1, so userId 2 yields "name (3)".
        if (data.userId > 0) {
            holder.nameView.setText(data.name + " (" + (data.userId + 1) + ")");
        } else {
            holder.nameView.setText(data.name);
        }
        // A missing location or mode 0 both show the real-location label; otherwise the raw
        // latitude and longitude are joined by a comma.
        if (data.location == null || data.mode == 0) {
            holder.locationView.setText(R.string.real_location);
        } else {
            holder.locationView.setText(data.location.latitude + "," + data.location.longitude);
        }
    }

    static class LocationViewHolder extends ListViewHolder {
        final ImageView iconView;
        final TextView nameView;
        final TextView locationView;

        public LocationViewHolder(View root) {
            super(root);
            iconView = (ImageView) findView(R.id.item_app_icon);
            nameView = (TextView) findView(R.id.item_app_name);
            locationView = (TextView) findView(R.id.item_location);
        }
    }
}
