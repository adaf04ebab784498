// Stand-in for play-services-ads 19.x MobileAds (not on Maven Central): nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
