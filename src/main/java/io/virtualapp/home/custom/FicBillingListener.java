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
    private FicCallback mFicCallback;

    public FicBillingListener(GoogleBillingUtil bill, FicCallback cb) {
        mGoogleBillingUtil = bill;
        mFicCallback = cb;
    }

    @Override
    public void onConsumeSuccess(@NonNull String s, boolean b) {
        super.onConsumeSuccess(s, b);
        mFicCallback.onConsumed();
    }

    @Override
    public void onFail(@NonNull GoogleBillingUtil.GoogleBillingListenerTag googleBillingListenerTag, int i, boolean b) {
        super.onFail(googleBillingListenerTag, i, b);
        mFicCallback.onPurchaseFailed(i);
    }

    @Override
    public void onPurchaseSuccess(@NonNull List<Purchase> list, boolean b) {
        super.onPurchaseSuccess(list, b);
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
