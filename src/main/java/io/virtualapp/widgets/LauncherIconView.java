/*
 * Draws its image, then shades a band from the top for the percentage not yet reached; setProgress
 * sets that percentage at once or animates it over 300 ms from the current value.
 */
package io.virtualapp.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An app icon that shows how far its clone has loaded: the part still to load is shaded.
 */
public class LauncherIconView extends AppCompatImageView {
    private final Paint maskPaint = new Paint();
    /**
     * Percent from 0 to 100; 100 draws no shade.
     */
    private int progress = 100;
    private ValueAnimator animator;

    public LauncherIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
    }

    public void setProgress(int pct, boolean animate) {
        if (animator != null) {
            // Any running animation is cancelled first, so an older animator cannot overwrite the
            // new value.
            animator.cancel();
        }
        if (animate) {
            animator = ValueAnimator.ofInt(progress, pct);
            animator.addUpdateListener(a -> {
                progress = (int) a.getAnimatedValue();
                invalidate();
            });
            animator.setDuration(300).start();
        } else {
            progress = pct;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress < 100) {
            // The shade's height is (100 - progress)% of the view: at 40 on a 200 px view, the top
            // 120 px are shaded.
            canvas.drawRect(0, 0, getWidth(), getHeight() * (100 - progress) / 100f, maskPaint);
        }
    }
}
