/*
 * Drag-reorderable launcher grid built on BaseItemDraggableAdapter, with convert binding each
 * AppData into a BaseViewHolder. It keeps its own appList reference next to the base class's data,
 * set in the constructor and in setAppList. The edit methods mix direct list calls with base-class
 * calls such as addData, remove, setData and setNewData, so both must refer to the same list for
 * positions to agree. convert loads the icon from a URL through Glide when one is set, and shows
 * the VIP label, clone space index and loading progress.
 */
package io.virtualapp.home.custom;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.virtualapp.App;
import io.virtualapp.R;
import io.virtualapp.abs.ui.TaskRunner;
import io.virtualapp.home.models.AppData;
import io.virtualapp.home.models.MultiplePackageAppData;
import io.virtualapp.widgets.LabelView;
import io.virtualapp.widgets.LauncherIconView;

import java.util.List;

public class MainAdapter extends BaseItemDraggableAdapter<AppData, BaseViewHolder> {
    private List<AppData> appList;
    public MainAdapter(int layoutResId, @Nullable List<AppData> data) {
        super(layoutResId, data);
        this.appList = data;
    }

    public List<AppData> getAppList() {
        return appList;
    }

    public void refreshApp(AppData m){
        // indexOf matches by equals; an entry not in the list is ignored.
        int pos = appList.indexOf(m);
        if (pos >= 0) {
            refreshNotifyItemChanged(pos);
        }
    }

    public void removeApp(AppData data) {
        // Removed from the list directly, then setNewData hands the same list back to the base
        // class and refreshes everything.
        if (appList.remove(data)){
            setNewData(appList);
        }
    }

    public void addApp(AppData data) {
        // Inserts before the last entry, which stays at the end. An empty list takes it at index 0.
        addData(Math.max(appList.size() - 1, 0), data);
    }

    public void replaceApp(int pos, AppData m) {
        setData(pos, m);
    }

    public void setAppList(List<AppData> appList) {
        this.appList = appList;
        setNewData(appList);
    }

    public void moveApp(int from, int to) {
        // The entry is read before remove(from) drops it and then reinserted at to, so with
        // [A,B,C], moveApp(2,0) gives [C,A,B].
        AppData data = appList.get(from);
        remove(from);
        addData(to, data);
    }

    private void playLoadingAnimation(LauncherIconView iconView) {
        iconView.setProgress(40, true);
        // Animates to 40, then after a 300 ms background sleep animates to full progress.
        TaskRunner.newTask().inBackground(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).onDone(result -> iconView.setProgress(100, true));

    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, AppData data) {
        // Nothing is bound while no list is held.
        if (appList == null){
            return;
        }
        // A set icon URL takes priority over the stored drawable.
        if (data.getIconUrl() != null){
            Glide.with(App.getApp()).load(data.getIconUrl()).into((ImageView) holder.getView(R.id.item_app_icon));
        }else {
            holder.setImageDrawable(R.id.item_app_icon, data.getIcon());
        }
        holder.setText(R.id.item_app_name, data.getName());
        holder.setVisible(R.id.item_first_open_dot,data.isFirstOpen() && !data.isLoading());
        LabelView cloneVipLabel = holder.getView(R.id.item_app_clone_vip);
        // The text is only written for VIP entries; the visibility line below hides the label for
        // all others.
        if (data.isVip){
            cloneVipLabel.setText("VIP");
        }
        cloneVipLabel.setVisibility(data.isVip()?View.VISIBLE:View.GONE);
        // MultiplePackageAppData shows its space label as userId + 1, so userId 0 reads "1"; other
        // entries hide the label.
        if (data instanceof MultiplePackageAppData) {
            MultiplePackageAppData specData = (MultiplePackageAppData) data;
            holder.setVisible(R.id.item_app_space_idx,true);
            ((LabelView)holder.getView(R.id.item_app_space_idx)).setText(String.valueOf(specData.userId+1));
        } else {
            holder.setVisible(R.id.item_app_space_idx,false);
        }
        LauncherIconView iconView = holder.getView(R.id.item_app_icon);
        // Loading entries animate; others are set straight to full progress with no animation.
        if (data.isLoading()) {
            playLoadingAnimation(iconView);
        } else {
            iconView.setProgress(100, false);
        }
    }
}
