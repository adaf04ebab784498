// Stand-in for PatternLockView (com.andrognito.patternlockview, not on Maven Central): a 3x3 pattern input view.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PatternLockView extends View {
    public static final int DOT_COUNT = 3;
    // View modes: 0 correct (drawing), 1 auto-draw, 2 wrong.
    private static final int[] MODE_COLORS = {0xFFFFFFFF, 0xFF2196F3, 0xFFF44336};
    private static final int DOT_COLOR = 0xFF9E9E9E;

    public static class Dot {
        public final int row;
        public final int column;
        public final int id;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
            this.id = row * DOT_COUNT + column;
        }
    }

    private final List<Dot> pattern = new ArrayList<>();
    private final boolean[] selected = new boolean[DOT_COUNT * DOT_COUNT];
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean tactileFeedback;
    private int viewMode;
    private boolean drawing;
    private float touchX, touchY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    /**
     * Only View reads the attributes here; the library's view also takes its dot count, sizes and
     * state colours from them, while this stub keeps a fixed 3x3 grid and fixed colours.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void reset() {
        pattern.clear();
        Arrays.fill(selected, false);
        viewMode = 0;
        drawing = false;
        invalidate();
    }

    /** Clears the pattern. */
    public void clearPattern() {
        reset();
        for (PatternLockViewListener listener : listeners) {
            listener.onCleared();
        }
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void setViewMode(int mode) {
        viewMode = mode;
        invalidate();
    }

    private float cellWidth() {
        return getWidth() / (float) DOT_COUNT;
    }

    private float cellHeight() {
        return getHeight() / (float) DOT_COUNT;
    }

    /**
     * Adds only the dot under the finger; the library's view also fills in a dot the stroke jumps
     * over, such as the middle one between two corners, which this stub leaves out.
     */
    private void addDotAt(float x, float y) {
        int column = (int) Math.floor(x / cellWidth());
        int row = (int) Math.floor(y / cellHeight());
        if (column < 0 || row < 0 || column >= DOT_COUNT || row >= DOT_COUNT) {
            return;
        }
        // A dot is hit within 35% of the smaller cell side from its centre.
        float dx = x - (column + 0.5f) * cellWidth();
        float dy = y - (row + 0.5f) * cellHeight();
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        Dot dot = new Dot(row, column);
        if (dx * dx + dy * dy > radius * radius || selected[dot.id]) {
            return;
        }
        selected[dot.id] = true;
        pattern.add(dot);
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        for (PatternLockViewListener listener : listeners) {
            listener.onProgress(new ArrayList<>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                drawing = true;
                for (PatternLockViewListener listener : listeners) {
                    listener.onStarted();
                }
                addDotAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addDotAt(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    addDotAt(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    if (pattern.isEmpty()) {
                        clearPattern();
                    } else {
                        for (PatternLockViewListener listener : listeners) {
                            listener.onComplete(new ArrayList<>(pattern));
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = cellWidth();
        float ch = cellHeight();
        float size = Math.min(cw, ch);
        paint.setColor(MODE_COLORS[viewMode]);
        paint.setStrokeWidth(size / 20);
        for (int i = 1; i < pattern.size(); i++) {
            Dot a = pattern.get(i - 1);
            Dot b = pattern.get(i);
            canvas.drawLine((a.column + 0.5f) * cw, (a.row + 0.5f) * ch, (b.column + 0.5f) * cw, (b.row + 0.5f) * ch, paint);
        }
        if (drawing && !pattern.isEmpty()) {
            Dot last = pattern.get(pattern.size() - 1);
            canvas.drawLine((last.column + 0.5f) * cw, (last.row + 0.5f) * ch, touchX, touchY, paint);
        }
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                boolean on = selected[row * DOT_COUNT + column];
                paint.setColor(on ? MODE_COLORS[viewMode] : DOT_COLOR);
                canvas.drawCircle((column + 0.5f) * cw, (row + 0.5f) * ch, size * (on ? 0.15f : 0.1f), paint);
            }
        }
    }
}
