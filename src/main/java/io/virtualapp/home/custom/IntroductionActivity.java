/*
 * Introduction pager with four feature pages and an upgrade button. onCreate builds the fragment
 * list, reads the starting page from the intent, then initViews gives the pager an adapter that
 * serves those fragments, so initFragments must run before initViews. A PageIndicator on the pager
 * tracks the current page in the indicator layout. The upgrade button opens
 * FeatureUpgradeActivity, logs the tap and closes this screen.
 */
package io.virtualapp.home.custom;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ActivityUtils;

import io.virtualapp.R;
import io.virtualapp.abs.BaseFragment;
import io.virtualapp.abs.ui.VActivity;
import io.virtualapp.helper.AnalyticsTracker;
import io.virtualapp.home.custom.fragment.AdsFreeFragment;
import io.virtualapp.home.custom.fragment.MoreProfessionalFragment;
import io.virtualapp.home.custom.fragment.MultiFragment;
import io.virtualapp.home.custom.fragment.SecurityLockFragment;

import java.util.ArrayList;
import java.util.List;

public class IntroductionActivity extends VActivity {

    /**
     * Key of an int extra; when the extra is absent the pager starts on page 0.
     */
    public static String EXTRA_INTRODUCTION_INDEX = "INTRODUCTION_INDEX";

    private List<BaseFragment> fragments;

    private AnalyticsTracker tracker;

    private int startIndex = 0;

    private void initFragments(){
        fragments = new ArrayList<>();
        fragments.add(new MultiFragment());
        fragments.add(new AdsFreeFragment());
        fragments.add(new SecurityLockFragment());
        fragments.add(new MoreProfessionalFragment());
    }

    private void initViews(){
        ViewPager viewPager = findViewById(R.id.viewpager);
        findViewById(R.id.btnUpgrade).setOnClickListener((view) -> {
            ActivityUtils.startActivity(FeatureUpgradeActivity.class);
            tracker.logEventWithParam(AnalyticsTracker.updateButtonEvent,AnalyticsTracker.updateButtonEvent);
            // Finishing here means going back from the upgrade screen does not return to this one.
            finish();
        });
        LinearLayout indicator = findViewById(R.id.indicator);
        viewPager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager()));
        // Index 4 has no page of its own (pages are 0 to 3), so it opens page 2.
        if (startIndex == 4){
            viewPager.setCurrentItem(2);
        }else {
            viewPager.setCurrentItem(startIndex);
        }

        // Created after setCurrentItem so the indicator starts on the page actually shown.
        viewPager.addOnPageChangeListener(new PageIndicator(this, indicator, fragments.size(), viewPager.getCurrentItem()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        tracker = AnalyticsTracker.getInstance(this);
        initFragments();
        // Read before initViews, which picks the first page from it.
        startIndex = getIntent().getIntExtra(EXTRA_INTRODUCTION_INDEX, 0);
        initViews();
        tracker.logEventWithParam(AnalyticsTracker.introductionEvent, AnalyticsTracker.introductionEvent);
    }

    class IntroPagerAdapter extends FragmentStatePagerAdapter {

        IntroPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built instances, so the same object is served for a given position
            // each time.
            return fragments.get(position);
        }

    }
}
