package io.virtualapp.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Receives the steps GoogleBillingUtil reports, on the main thread. Every method does nothing, so
 * a subclass overrides only what it needs. isSelf is true when the step was started by the
 * activity this listener was registered with.
 */
public class OnGoogleBillingListener {

    public void onSetupSuccess(boolean isSelf) {
    }

    public void onBillingServiceDisconnected() {
    }

    /**
     * @param skuType "inapp" or "subs"
     */
    public void onQuerySuccess(@NonNull String skuType, @NonNull List<SkuDetails> list, boolean isSelf) {
    }

    public void onPurchaseSuccess(@NonNull List<Purchase> list, boolean isSelf) {
    }

    public void onConsumeSuccess(@NonNull String purchaseToken, boolean isSelf) {
    }

    public void onAcknowledgePurchaseSuccess(boolean isSelf) {
    }

    public void onFail(@NonNull GoogleBillingUtil.GoogleBillingListenerTag tag, int responseCode, boolean isSelf) {
    }

    public void onError(@NonNull GoogleBillingUtil.GoogleBillingListenerTag tag, boolean isSelf) {
    }
}
