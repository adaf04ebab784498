/*
 * Turns billing events into calls on a small callback. The base listener handles each event first.
 * Then consume success, any failure and purchase success are passed to the FicCallback given to
 * the constructor. Nothing here calls onBillingReady.
 */
package io.virtualapp.home.custom;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;

import io.virtualapp.billing.GoogleBillingUtil;
import io.virtualapp.billing.OnGoogleBillingListener;

import java.util.List;

public class FicBillingListener extends OnGoogleBillingListener {
    private static final String logTag = "MyFicBillingListener";
    private GoogleBillingUtil mGoogleBillingUtil;
    /**
     * Set once in the constructor and called without a null check, so it must be non-null before
     * any billing event arrives.
     */
    private FicCallback mFicCallback;

    public FicBillingListener(GoogleBillingUtil bill, FicCallback cb) {
        mGoogleBillingUtil = bill;
        mFicCallback = cb;
    }

    @Override
    public void onConsumeSuccess(@NonNull String purchaseToken, boolean isSelf) {
        super.onConsumeSuccess(purchaseToken, isSelf);
        mFicCallback.onConsumed();
    }

    @Override
    public void onFail(@NonNull GoogleBillingUtil.GoogleBillingListenerTag tag, int responseCode, boolean isSelf) {
        super.onFail(tag, responseCode, isSelf);
        // Every failure is passed on, whatever its tag, so failures outside the purchase step also
        // reach onPurchaseFailed.
        mFicCallback.onPurchaseFailed(responseCode);
    }

    @Override
    public void onPurchaseSuccess(@NonNull List<Purchase> list, boolean isSelf) {
        super.onPurchaseSuccess(list, isSelf);
        // The callback fires without looking at the purchase list, so any non-empty or empty
        // success list counts as a purchase.
        mFicCallback.onPurchased();
        Log.w(logTag,"onPurchaseSuccess: ");
    }


    public interface FicCallback{
        void onPurchased();
        void onPurchaseFailed(int errCode);
        void onBillingReady();
        void onConsumed();
    }
}
