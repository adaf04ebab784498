// Stand-in for Google's native-ads template sample module (not on Maven Central).
package com.google.android.ads.nativetemplates;

import android.graphics.drawable.ColorDrawable;

/**
 * Keeps only the background, where the real style also sets fonts.
 */
public final class NativeTemplateStyle {
    final ColorDrawable mainBackground;

    private NativeTemplateStyle(ColorDrawable mainBackground) {
        this.mainBackground = mainBackground;
    }

    public static final class Builder {
        private ColorDrawable mainBackground;

        public Builder withMainBackgroundColor(ColorDrawable mainBackground) {
            this.mainBackground = mainBackground;
            return this;
        }

        public NativeTemplateStyle build() {
            return new NativeTemplateStyle(mainBackground);
        }
    }
}
