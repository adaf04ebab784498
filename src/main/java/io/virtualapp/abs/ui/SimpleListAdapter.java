/*
 * Subclasses supply createView to build a new row and bindView to fill it. getView calls
 * createView only when the ListView offers no recycled row, but calls bindView every time, so
 * bindView must set every field a recycled row may still hold. setList swaps the backing list and
 * redraws.
 */
package io.virtualapp.abs.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter that creates a row view once and binds each item of its list into it.
 */
public abstract class SimpleListAdapter<T> extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Starts empty, so getCount is 0 before the first setList.
     */
    private List<T> list = new ArrayList<>();

    public SimpleListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setList(List<T> list) {
        // The caller's list is kept, not copied, so later changes to it show only after the next
        // notifyDataSetChanged.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(position, parent);
        }
        bindView(convertView, getItem(position), position);
        return convertView;
    }

    protected View inflate(int layout, ViewGroup parent, boolean attach) {
        return inflater.inflate(layout, parent, attach);
    }

    protected abstract View createView(int position, ViewGroup parent);

    protected abstract void bindView(View view, T data, int position);

    /**
     * Wraps a row view and looks a child up by id on each findView call; no result is cached.
     */
    public static class ListViewHolder {
        private final View root;

        public ListViewHolder(View root) {
            this.root = root;
        }

        public View findView(int id) {
            return root.findViewById(id);
        }
    }
}
