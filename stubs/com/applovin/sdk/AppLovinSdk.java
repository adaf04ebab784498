// Stand-in for the AppLovin ad SDK (an ad service, replaced by a plain stand-in): nothing to set up.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
    }
}
