/*
 * Feeds a staggered-grid RecyclerView with one tile per AppInfo plus a single blank footer that
 * always sits in the last slot. getItemCount adds a slot for the footer, and getItemViewType tags
 * that slot. onCreateViewHolder and onBindViewHolder branch on the tag, so every footer holder
 * wraps one shared view and is never bound to data. Selection state comes from the drag-select
 * base class, while the OnCloneActionListener given to setActionListener decides which positions
 * may be selected and receives taps, so it must be set before rows are bound or selected.
 */
package io.virtualapp.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import io.virtualapp.R;
import io.virtualapp.abs.ui.TaskRunner;
import io.virtualapp.home.models.AppInfo;
import io.virtualapp.widgets.DragSelectRecyclerViewAdapter;
import io.virtualapp.widgets.LabelView;

import java.util.List;

public class CloneAppListAdapter extends DragSelectRecyclerViewAdapter<CloneAppListAdapter.AppViewHolder> {
    /**
     * Tags the footer slot; onCreateViewHolder and onBindViewHolder both compare against it.
     */
    private static final int FOOTER_VIEW_TYPE = -2;
    private List<AppInfo> appList;
    private OnCloneActionListener actionListener;
    private final View footerView;

    public List<AppInfo> getAppList() {
        return appList;
    }

    public AppInfo getItem(int pos) {
        return appList.get(pos);
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer. A null list gives a count of 1, so only the footer shows;
        // with 5 apps, positions 0 to 4 are apps and 5 is the footer.
        return 1 + (appList != null ? appList.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, so every earlier position indexes appList
        // directly.
        if (position == getItemCount() - 1) {
            return FOOTER_VIEW_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public interface OnCloneActionListener {
        void onItemClick(AppInfo model, int position);

        boolean isItemSelectable(int position);
    }

    private LayoutInflater inflater;

    public CloneAppListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        footerView = new View(context);
        // Height is 60dp; full span makes the footer cross every column of the staggered grid.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TaskRunner.dpToPx(context, 60));
        layoutParams.setFullSpan(true);
        footerView.setLayoutParams(layoutParams);
    }

    public void setActionListener(OnCloneActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every footer holder wraps the same footerView instance built in the constructor.
        if(viewType == FOOTER_VIEW_TYPE){
            return new AppViewHolder(footerView);
        }
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the grid here.
        View view = inflater.inflate(R.layout.item_clone_app, null);
        return new AppViewHolder(view);
    }

    public void setAppList(List<AppInfo> appInfoList) {
        this.appList = appInfoList;
        // Full refresh with no diffing, so every visible row rebinds.
        notifyDataSetChanged();
    }

    @Override
    protected boolean isIndexSelectable(int position) {
        // Goes straight to the listener, so setActionListener must have been called before
        // selection is checked.
        return actionListener.isItemSelectable(position);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // The footer holder's view fields are null, so it returns before the base-class binding
        // and before any field is touched.
        if(getItemViewType(position) == FOOTER_VIEW_TYPE){
            return;
        }
        super.onBindViewHolder(holder, position);
        final AppInfo appInfo = appList.get(position);
        holder.iconView.setImageDrawable(appInfo.icon);
        holder.nameView.setText(appInfo.name);
        // Selected tiles show the icon fully opaque with a check mark; unselected ones dim the
        // icon to 65% and show the empty mark.
        if (isIndexSelected(position)) {
            holder.iconView.setAlpha(1.0f);
            holder.checkView.setImageResource(R.drawable.ic_check);
        } else {
            holder.iconView.setAlpha(0.65f);
            holder.checkView.setImageResource(R.drawable.ic_no_check);
        }
        // The label shows cloneCount + 1, so a cloneCount of 2 reads "3". With 0 the label is
        // INVISIBLE, so it still keeps its space in the layout.
        if (appInfo.cloneCount > 0) {
            holder.cloneCountView.setVisibility(View.VISIBLE);
            holder.cloneCountView.setText("" + (appInfo.cloneCount + 1));
        } else {
            holder.cloneCountView.setVisibility(View.INVISIBLE);
        }

        // The click reports the position captured at bind time, not a position looked up when the
        // tap happens.
        holder.itemView.setOnClickListener(v -> actionListener.onItemClick(appInfo, position));
    }

    class AppViewHolder extends RecyclerView.ViewHolder{
        private ImageView iconView;
        private TextView nameView;
        private LabelView cloneCountView;
        private ImageView checkView;

        AppViewHolder(View view) {
            super(view);
            // For the footer all four view fields stay null, which is why onBindViewHolder returns
            // early for that type.
            if(view != footerView){
                iconView = view.findViewById(R.id.item_app_icon);
                nameView = view.findViewById(R.id.item_app_name);
                checkView = view.findViewById(R.id.item_app_checked);
                cloneCountView = view.findViewById(R.id.item_app_clone_count);
            }
        }
    }
}
