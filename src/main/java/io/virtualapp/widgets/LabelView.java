package io.virtualapp.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A small badge on a tile: the clone number, the clone count or "VIP".
 */
public class LabelView extends AppCompatTextView {
    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
