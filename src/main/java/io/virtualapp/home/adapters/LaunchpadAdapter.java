/*
 * Backs a launcher grid of AppData entries in a RecyclerView. setAppList stores the caller's list
 * reference, and the edit methods change that list in place and then send the matching notify
 * call, so caller and adapter share the same entries. Each bind shows the icon and name, a
 * first-open dot, a space index for MultiplePackageAppData, and a progress state on the
 * LauncherIconView that animates while the entry is loading. Taps go to the OnAppClickListener
 * with the holder's current adapter position.
 */
package io.virtualapp.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.virtualapp.R;
import io.virtualapp.abs.ui.TaskRunner;
import io.virtualapp.home.models.AppData;
import io.virtualapp.home.models.MultiplePackageAppData;
import io.virtualapp.widgets.LabelView;
import io.virtualapp.widgets.LauncherIconView;

import java.util.List;

public class LaunchpadAdapter extends RecyclerView.Adapter<LaunchpadAdapter.ViewHolder> {
    private List<AppData> appList;
    private LayoutInflater inflater;
    private OnAppClickListener clickListener;

    public interface OnAppClickListener {
        void onAppClick(int position, AppData model);
    }


    public LaunchpadAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void addApp(AppData data) {
        // Inserts before the current last entry, so that entry stays at the end. With 3 entries
        // the new one lands at index 2 and the old index-2 entry moves to 3. setAppList must have
        // been called first.
        int index = appList.size() - 1;
        appList.add(index, data);
        notifyItemInserted(index);
    }

    public void removeApp(AppData data) {
        // List removal matches by equals, and the removed index is not kept, so the whole list is
        // refreshed.
        if (appList.remove(data)){
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Until setAppList is called the grid is empty.
        return appList == null ? 0 : appList.size();
    }

    public void setAppClickListener(OnAppClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_launcher_app, null));
    }

    public void updateApp(AppData data) {
        // Only notifies. data must equal an entry already in the list, or nothing happens.
        int pos = appList.indexOf(data);
        if (pos >= 0) {
            notifyItemChanged(pos);
        }
    }

    /**
     * Overwrites slot pos in place, so pos must be within 0 to size-1.
     */
    public void replaceApp(int pos, AppData data) {
        appList.set(pos, data);
        notifyItemChanged(pos);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final AppData data = appList.get(position);
        holder.iconView.setImageDrawable(data.getIcon());
        holder.nameView.setText(data.getName());
        // The dot is hidden while the entry is loading, even when it is a first open.
        if (data.isFirstOpen() && !data.isLoading()) {
            holder.firstOpenDot.setVisibility(View.VISIBLE);
        } else {
            holder.firstOpenDot.setVisibility(View.INVISIBLE);
        }
        // The position is read when the tap happens, so it stays right after moves, but data is
        // the object captured at bind time.
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onAppClick(holder.getAdapterPosition(), data);
            }
        });
        if (data instanceof MultiplePackageAppData) {
            MultiplePackageAppData specData = (MultiplePackageAppData) data;
            holder.spaceIndexView.setVisibility(View.VISIBLE);
            // Shown as userId + 1, so userId 0 reads "1".
            holder.spaceIndexView.setText("" + (specData.userId + 1));
        } else {
            holder.spaceIndexView.setVisibility(View.INVISIBLE);
        }
        // Loading entries animate; all others are set straight to full progress with no animation.
        if (data.isLoading()) {
            playLoadingAnimation(holder.iconView);
        } else {
            holder.iconView.setProgress(100, false);
        }
    }

    private void playLoadingAnimation(LauncherIconView iconView) {
        // Jumps to 40 with animation, then after a 300 ms sleep in the background the done
        // callback animates to 80.
        iconView.setProgress(40, true);
        TaskRunner.newTask().inBackground(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).onDone(result -> iconView.setProgress(80, true));

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LauncherIconView iconView;
        TextView nameView;
        LabelView spaceIndexView;
        View firstOpenDot;

        ViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_app_icon);
            nameView = itemView.findViewById(R.id.item_app_name);
            spaceIndexView = itemView.findViewById(R.id.item_app_space_idx);
            firstOpenDot = itemView.findViewById(R.id.item_first_open_dot);
        }
    }

    public List<AppData> getAppList() {
        return appList;
    }

    public void setAppList(List<AppData> appList) {
        this.appList = appList;
        notifyDataSetChanged();
    }

    public void moveApp(int from, int to) {
        // Remove then insert at to: with [A,B,C,D], moveApp(0,2) gives [B,C,A,D], which is the
        // single move that notifyItemMoved reports.
        AppData moved = appList.remove(from);
        appList.add(to, moved);
        notifyItemMoved(from, to);
    }
}
