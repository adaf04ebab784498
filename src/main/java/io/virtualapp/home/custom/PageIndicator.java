/*
 * Adds one dot view per page to the given LinearLayout and, on each page selection, marks the dot
 * at that position selected and every other dot unselected. The dots follow a ViewPager only once
 * this object is added to it as page change listener.
 */
package io.virtualapp.home.custom;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import io.virtualapp.R;

/**
 * Fills the indicator with one dot a page and marks the dot of the page shown as selected.
 */
public class PageIndicator implements ViewPager.OnPageChangeListener {
    private final LinearLayout indicator;

    public PageIndicator(Activity activity, LinearLayout indicator, int count, int startIndex) {
        this.indicator = indicator;
        // 8 dp in pixels; at density 2 a dot is 16 px square.
        int size = (int) (8 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(activity);
            dot.setBackgroundResource(R.drawable.page_indicator_dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Half a dot's size on each side, so neighbouring dots are one dot width apart (8 + 8
            // px at density 2).
            params.setMargins(size / 2, 0, size / 2, 0);
            indicator.addView(dot, params);
        }
        // Marks the starting dot; an index outside 0..count-1 leaves no dot selected.
        onPageSelected(startIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            indicator.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
