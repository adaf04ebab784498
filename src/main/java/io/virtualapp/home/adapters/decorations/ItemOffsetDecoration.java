/*
 * Gives every item of a RecyclerView the same pixel margin on all four sides, read once from a
 * dimension resource.
 */
package io.virtualapp.home.adapters.decorations;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The same gap on every side of each grid item.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private final int offset;

    public ItemOffsetDecoration(Context context, int dimenRes) {
        offset = context.getResources().getDimensionPixelSize(dimenRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbours each add their offset, so items sit 2 × offset apart and offset from the
        // list's edges.
        outRect.set(offset, offset, offset, offset);
    }
}
