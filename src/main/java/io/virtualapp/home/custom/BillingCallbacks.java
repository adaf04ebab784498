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
    public void onSetupSuccess(boolean b) {
        super.onSetupSuccess(b);
        mBillingListener.queryPurchases();
    }

    @Override
    public void onPurchaseSuccess(@NonNull List<Purchase> list, boolean b) {
        super.onPurchaseSuccess(list, b);
        mBillingListener.onPurchaseSuccess();
    }

    @Override
    public void onFail(@NonNull GoogleBillingUtil.GoogleBillingListenerTag tag, int code, boolean b) {
        super.onFail(tag, code, b);
        mBillingListener.onPurchaseError(code);
    }

    public interface BillingListener {
        void queryPurchases();
        void onPurchaseSuccess();
        void onPurchaseError(int errCode);
    }
}
