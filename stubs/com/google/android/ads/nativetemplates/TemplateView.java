// Stand-in for Google's native-ads template sample module (not on Maven Central): a plain frame showing the ad's headline.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class TemplateView extends FrameLayout {
    public TemplateView(Context context) {
        super(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
        if (styles.mainBackground != null) {
            setBackground(styles.mainBackground);
        }
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        removeAllViews();
        TextView headline = new TextView(getContext());
        headline.setText(nativeAd.getHeadline());
        addView(headline);
    }
}
