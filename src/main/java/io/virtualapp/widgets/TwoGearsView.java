/*
 * Draws a large and a small gear, each a stroked ring with eight tick teeth 45° apart, rotated by
 * an angle an endless linear animator drives. startLoading replaces any running animator and
 * stopLoading cancels it; onDraw uses the last angle either way.
 */
package io.virtualapp.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Loading animation: two meshed gears turning opposite ways.
 */
public class TwoGearsView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float angle;

    public TwoGearsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(0xFF3F51B5);
    }

    public void startLoading() {
        stopLoading();
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopLoading() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The large radius is the smaller of width / 3.5 and height / 2, less 6, the stroke width:
        // a 350 × 200 view gives min(100, 100) - 6 = 94.
        float r = Math.min(getWidth() / 3.5f, getHeight() / 2f) - 6;
        drawGear(canvas, getWidth() / 2f - r, getHeight() / 2f, r, angle);
        // Half the radius turning twice as fast the other way gives both gears the same speed at
        // the rim, so the teeth appear to mesh.
        drawGear(canvas, getWidth() / 2f + r * 0.75f, getHeight() / 2f, r / 2, -2 * angle);
    }

    private void drawGear(Canvas canvas, float cx, float cy, float r, float rotation) {
        // save and restore keep this gear's rotations from leaking into the next drawGear call.
        canvas.save();
        canvas.rotate(rotation, cx, cy);
        canvas.drawCircle(cx, cy, r * 0.8f, paint);
        for (int i = 0; i < 8; i++) {
            canvas.drawLine(cx, cy - r * 0.8f, cx, cy - r, paint);
            canvas.rotate(45, cx, cy);
        }
        canvas.restore();
    }
}
