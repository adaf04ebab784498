// Stand-in for BaseRecyclerViewAdapterHelper's BaseItemDraggableAdapter (2.x API, not on Maven Central):
// a list adapter with header and footer views, item clicks and drag to reorder.
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int ITEM_VIEW = 0;
    private static final int FOOTER_VIEW = 1;
    // Header i has view type HEADER_VIEW + i.
    private static final int HEADER_VIEW = 2;

    /** position is the index in the data list (headers not counted). */
    public interface OnItemClickListener {
        void onItemClick(BaseItemDraggableAdapter adapter, View view, int position);
    }

    private final int layoutResId;
    private List<T> data;
    private final List<View> headers = new ArrayList<>();
    private View footer;
    private OnItemClickListener onItemClickListener;
    private ItemTouchHelper itemTouchHelper;

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<>() : data;
    }

    protected abstract void convert(@NonNull K holder, T item);

    public List<T> getData() {
        return data;
    }

    /**
     * Out of range this throws; the library's getItem gives null.
     */
    public T getItem(int position) {
        return data.get(position);
    }

    /** Keeps the given list itself as the adapter's data. */
    public void setNewData(List<T> newData) {
        data = newData == null ? new ArrayList<>() : newData;
        notifyDataSetChanged();
    }

    public void addData(int position, T item) {
        data.add(position, item);
        notifyItemInserted(position + getHeaderLayoutCount());
    }

    public void setData(int index, T item) {
        data.set(index, item);
        notifyItemChanged(index + getHeaderLayoutCount());
    }

    public void remove(int position) {
        data.remove(position);
        notifyItemRemoved(position + getHeaderLayoutCount());
    }

    public void refreshNotifyItemChanged(int position) {
        notifyItemChanged(position + getHeaderLayoutCount());
    }

    public void addHeaderView(View header) {
        headers.add(header);
        notifyItemInserted(headers.size() - 1);
    }

    /**
     * Counts each header view, since each is its own row here; the library puts all headers into
     * one layout and counts that as one.
     */
    public int getHeaderLayoutCount() {
        return headers.size();
    }

    public void setFooterView(View view) {
        footer = view;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Only keeps the helper, which makes isItemDraggable true; the library also starts a drag on a
     * long press of the item, which this stub does not.
     */
    public void enableDragItem(ItemTouchHelper helper) {
        itemTouchHelper = helper;
    }

    public boolean isItemDraggable() {
        return itemTouchHelper != null;
    }

    public boolean isHeaderOrFooter(int viewType) {
        return viewType != ITEM_VIEW;
    }

    /** Moves the dragged item over the target, shifting the items between. */
    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition() - getHeaderLayoutCount();
        int to = target.getAdapterPosition() - getHeaderLayoutCount();
        if (from < 0 || to < 0 || from >= data.size() || to >= data.size()) {
            return;
        }
        int step = from < to ? 1 : -1;
        for (int i = from; i != to; i += step) {
            Collections.swap(data, i, i + step);
        }
        notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return headers.size() + data.size() + (footer == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return HEADER_VIEW + position;
        }
        return position - headers.size() < data.size() ? ITEM_VIEW : FOOTER_VIEW;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == FOOTER_VIEW) {
            return (K) new BaseViewHolder(footer);
        }
        if (viewType >= HEADER_VIEW) {
            return (K) new BaseViewHolder(headers.get(viewType - HEADER_VIEW));
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        K holder = (K) new BaseViewHolder(view);
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(this, v, position - getHeaderLayoutCount());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        if (holder.getItemViewType() == ITEM_VIEW) {
            convert(holder, data.get(position - headers.size()));
        }
    }

    /** Headers and the footer take a whole row in a grid. */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isHeaderOrFooter(getItemViewType(position)) ? grid.getSpanCount() : 1;
                }
            });
        }
    }
}
