/*
 * Keeps selected positions in a sorted set; toggleSelected flips one position if the subclass
 * allows it and rebinds that item, and onBindViewHolder shows selection as the item view's
 * activated state.
 */
package io.virtualapp.widgets;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A list adapter whose items can be selected and unselected; subclasses say which can be.
 */
public abstract class DragSelectRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final TreeSet<Integer> selectedIndices = new TreeSet<>();

    protected abstract boolean isIndexSelectable(int index);

    public boolean isIndexSelected(int index) {
        return selectedIndices.contains(index);
    }

    public void toggleSelected(int index) {
        if (!isIndexSelectable(index)) {
            return;
        }
        // remove returns false when the index was absent, so one call flips it: {2, 5} toggling 5
        // gives {2}, toggling 3 gives {2, 3}.
        if (!selectedIndices.remove(index)) {
            selectedIndices.add(index);
        }
        notifyItemChanged(index);
    }

    public List<Integer> getSelectedIndices() {
        // A copy in ascending order, so callers cannot change the selection through it.
        return new ArrayList<>(selectedIndices);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.itemView.setActivated(isIndexSelected(position));
    }
}
