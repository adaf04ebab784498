/*
 * Callbacks that AdsManager passes on: click and close for interstitial slots, and reward then
 * close for rewarded ads.
 */
package com.game.virtual.controller;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface AdEventListener {
    void onAdClicked();

    void onAdClosed();

    interface RewardedAdListener {
        void onAdClosed();

        void onUserEarnedReward(@NonNull RewardItem reward);
    }
}
