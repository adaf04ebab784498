// Stand-in for play-services-ads 19.x RewardItem (not on Maven Central).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
