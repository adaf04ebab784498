/*
 * Turns three billing callbacks into calls on one BillingListener: setup success asks it to query
 * purchases, a purchase success reports success, and any failure reports its response code. The
 * base class's handler always runs first.
 */
package io.virtualapp.home.custom;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;

import io.virtualapp.billing.GoogleBillingUtil;
import io.virtualapp.billing.OnGoogleBillingListener;

import java.util.List;

/**
 * Passes the billing steps of the offer screens on to their BillingListener.
 */
public class BillingCallbacks extends OnGoogleBillingListener {
    private BillingListener mBillingListener;

    public BillingCallbacks(GoogleBillingUtil bill, BillingListener listener) {
        mBillingListener = listener;
    }

    @Override
    public void onSetupSuccess(boolean isSelf) {
        super.onSetupSuccess(isSelf);
        mBillingListener.queryPurchases();
    }

    @Override
    public void onPurchaseSuccess(@NonNull List<Purchase> list, boolean isSelf) {
        super.onPurchaseSuccess(list, isSelf);
        // The purchase list is not handed on; the listener only learns that a purchase succeeded.
        mBillingListener.onPurchaseSuccess();
    }

    @Override
    public void onFail(@NonNull GoogleBillingUtil.GoogleBillingListenerTag tag, int responseCode, boolean isSelf) {
        super.onFail(tag, responseCode, isSelf);
        // The tag naming the failed step is dropped, so every failure kind reaches the same error
        // callback.
        mBillingListener.onPurchaseError(responseCode);
    }

    public interface BillingListener {
        void queryPurchases();
        void onPurchaseSuccess();
        void onPurchaseError(int errCode);
    }
}
