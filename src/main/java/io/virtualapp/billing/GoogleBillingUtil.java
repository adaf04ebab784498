/*
 * Holds a single BillingClient in a process-wide instance. The SKU lists and the consume and
 * acknowledge flags are static and are read by build, purchase and finishPurchase, so set them
 * first. connect creates the client on first use and runs its continuation at once, or after setup
 * succeeds. Completed purchases pass from purchasesUpdatedListener to finishPurchase, which
 * consumes in-app SKUs or acknowledges the rest. Every report goes through broadcast, which drops
 * destroyed activities and calls listeners on the main thread, with isSelf marking the activity
 * the step was run for.
 */
package io.virtualapp.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * One billing client for the whole app. Screens register a listener with their activity; setup,
 * connection and SKU query steps are reported to every listener, the steps of a purchase only to
 * the listeners of the activity that bought. Reports always arrive on the main thread.
 */
public class GoogleBillingUtil {
    private static final String TAG = "GoogleBillingUtil";
    /**
     * Gates log output; it is off unless setDebugMode turns it on.
     */
    private static boolean isDebug = false;
    private static boolean isAutoConsumeAsync = true;
    private static boolean isAutoAcknowledge = true;
    /**
     * Both lists stay empty until setSkus, so build queries empty lists and purchase treats every
     * SKU as in-app.
     */
    private static String[] inAppSKUS = new String[0];
    private static String[] subsSKUS = new String[0];

    private static final GoogleBillingUtil instance = new GoogleBillingUtil();

    /**
     * Keyed by listener, so adding the same listener again rebinds it to the new activity but
     * keeps its first place in the reporting order. All access synchronises on the map itself.
     */
    private final Map<OnGoogleBillingListener, Activity> listeners = new LinkedHashMap<>();
    private BillingClient billingClient;
    /**
     * Set just before the billing flow launches and read by purchasesUpdatedListener to pick whose
     * listeners hear about the result. A later purchase from another activity replaces it.
     */
    private Activity purchaseActivity;

    public enum GoogleBillingListenerTag {
        /**
         * Each tag's string only prefixes the failure log line in fail.
         */
        SETUP("setup"), QUERY("query"), PURCHASE("purchase"), ACKNOWLEDGE("acknowledge"), CONSUME("consume");

        public final String tag;

        GoogleBillingListenerTag(String tag) {
            this.tag = tag;
        }
    }

    public static GoogleBillingUtil getInstance() {
        return instance;
    }

    public static void setDebugMode(boolean debug) {
        isDebug = debug;
    }

    /**
     * In-app products are consumed right after purchase, so they can be bought again.
     */
    public static void setAutoConsumeAsync(boolean autoConsume) {
        isAutoConsumeAsync = autoConsume;
    }

    /**
     * Subscriptions (and in-app products not consumed) are acknowledged right after purchase.
     */
    public static void setAutoAcknowledge(boolean autoAcknowledge) {
        isAutoAcknowledge = autoAcknowledge;
    }

    /**
     * The arrays are stored, not copied; getProduct and getSubsSkuByPosition index them directly.
     */
    public static void setSkus(String[] inAppSkus, String[] subsSkus) {
        inAppSKUS = inAppSkus;
        subsSKUS = subsSkus;
    }

    public GoogleBillingUtil addOnGoogleBillingListener(Activity activity, OnGoogleBillingListener listener) {
        synchronized (listeners) {
            // The entry stays until it is removed or a broadcast finds its activity destroyed.
            listeners.put(listener, activity);
        }
        return this;
    }

    public void removeFicOnGoogleBillingListener(OnGoogleBillingListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Connects, then queries the SKU details of both lists and the purchases already made. When
     * already connected, setup success is reported again for the new screen.
     */
    public GoogleBillingUtil build(Activity activity) {
        // Read before connect, because a fresh connection already broadcasts setup success; only
        // an existing connection needs the repeat below.
        boolean connected = billingClient != null && billingClient.isReady();
        connect(activity, () -> {
            if (connected) broadcast(activity, (l, isSelf) -> l.onSetupSuccess(isSelf));
            querySkuDetails(activity, BillingClient.SkuType.INAPP, inAppSKUS);
            querySkuDetails(activity, BillingClient.SkuType.SUBS, subsSKUS);
            // Runs inside the continuation while the client is ready, so its readiness check
            // passes and unacknowledged purchases get finished.
            queryPurchases(activity);
        });
        return this;
    }

    public String getSubsSkuByPosition(int position) {
        // A position outside the array throws ArrayIndexOutOfBoundsException.
        return subsSKUS[position];
    }

    public String getProduct(int position) {
        return inAppSKUS[position];
    }

    public void purchaseSubs(Activity activity, String sku) {
        purchase(activity, sku, BillingClient.SkuType.SUBS);
    }

    /**
     * Buys a subscription when the SKU is in the subscription list, an in-app product otherwise.
     */
    public void purchase(Activity activity, String sku) {
        // Example: with subsSKUS {"a"} and inAppSKUS {"b"}, "a" is bought as subs, while "b" and
        // any SKU in neither list are bought as inapp.
        purchase(activity, sku, Arrays.asList(subsSKUS).contains(sku) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP);
    }

    private void purchase(Activity activity, String sku, String skuType) {
        // The billing flow must be launched on the main thread; some screens buy from a worker.
        runOnMain(() -> connect(activity, () -> {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(Arrays.asList(sku)).setType(skuType).build();
            // Details are fetched again because launchBillingFlow takes a SkuDetails object, not a
            // SKU string.
            billingClient.querySkuDetailsAsync(params, (result, list) -> {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    fail(activity, GoogleBillingListenerTag.PURCHASE, result.getResponseCode());
                } else if (list == null || list.isEmpty()) {
                    // A successful query that returns no details is reported as ITEM_UNAVAILABLE,
                    // so the flow never opens.
                    fail(activity, GoogleBillingListenerTag.PURCHASE, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                } else {
                    // The outcome, failures included, comes to purchasesUpdatedListener.
                    purchaseActivity = activity;
                    billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build());
                }
            });
        }));
    }

    /**
     * Returns the in-app and subscription purchases the store holds, and acknowledges or consumes
     * those a finished purchase left undone.
     */
    public List<Purchase> queryPurchases(Activity activity) {
        List<Purchase> purchases = new ArrayList<>();
        // Without a ready client it returns an empty list and queries nothing.
        if (billingClient == null || !billingClient.isReady()) return purchases;
        for (String type : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            List<Purchase> list = billingClient.queryPurchases(type).getPurchasesList();
            if (list != null) purchases.addAll(list);
        }
        for (Purchase purchase : purchases) {
            // Purchases already acknowledged are left as they are; all others go through the same
            // consume-or-acknowledge step as a new purchase.
            if (!purchase.isAcknowledged()) finishPurchase(activity, purchase);
        }
        return purchases;
    }

    /**
     * The number of subscriptions the store holds; 0 means none is active.
     */
    public int querySubsPurchaseCount(Activity activity) {
        // Counts every subscription purchase the store returns, whatever its state.
        if (billingClient == null || !billingClient.isReady()) return 0;
        List<Purchase> list = billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
        return list == null ? 0 : list.size();
    }

    private void connect(Activity activity, Runnable then) {
        // Built from the application context so the client outlives the activity that first needed
        // it; it is created once and then reused.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        }
        // When ready, the continuation runs synchronously on the caller's thread.
        if (billingClient.isReady()) {
            then.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    log("setup success");
                    broadcast(activity, (l, isSelf) -> l.onSetupSuccess(isSelf));
                    then.run();
                } else {
                    // A failed setup skips the continuation, so the queries or the purchase it
                    // carried are dropped. The client stays not ready, so the next connect tries
                    // again.
                    fail(activity, GoogleBillingListenerTag.SETUP, result.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                log("service disconnected");
                // Only reported; reconnecting is left to the next connect call, which finds the
                // client not ready.
                broadcast(activity, (l, isSelf) -> l.onBillingServiceDisconnected());
            }
        });
    }

    private void querySkuDetails(Activity activity, String skuType, String[] skus) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(skus)).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, (result, list) -> {
            // A null list counts as failure even when the response code is OK.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                broadcast(activity, (l, isSelf) -> l.onQuerySuccess(skuType, list, isSelf));
            } else {
                fail(activity, GoogleBillingListenerTag.QUERY, result.getResponseCode());
            }
        });
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener = (result, list) -> {
        // Read once, so every report from this update goes to the same activity even if another
        // purchase starts meanwhile.
        Activity activity = purchaseActivity;
        // A cancelled flow also ends here, reported as a failure with its response code.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
            fail(activity, GoogleBillingListenerTag.PURCHASE, result.getResponseCode());
            return;
        }
        List<Purchase> purchased = new ArrayList<>();
        for (Purchase purchase : list) {
            // Only PURCHASED entries are reported and finished; pending ones are left out of this
            // update.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) purchased.add(purchase);
        }
        // An update holding only pending purchases reports nothing.
        if (purchased.isEmpty()) return;
        tell(activity, l -> l.onPurchaseSuccess(purchased, true));
        for (Purchase purchase : purchased) {
            finishPurchase(activity, purchase);
        }
    };

    private void finishPurchase(Activity activity, Purchase purchase) {
        String token = purchase.getPurchaseToken();
        // Example: with inAppSKUS {"coins"} and auto-consume on, a "coins" purchase is consumed,
        // while a subscription falls through to the acknowledge branch. With both flags off,
        // nothing is sent.
        if (isAutoConsumeAsync && Arrays.asList(inAppSKUS).contains(purchase.getSku())) {
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), (result, purchaseToken) -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    tell(activity, l -> l.onConsumeSuccess(purchaseToken, true));
                } else {
                    fail(activity, GoogleBillingListenerTag.CONSUME, result.getResponseCode());
                }
            });
        } else if (isAutoAcknowledge && !purchase.isAcknowledged()) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(), result -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    tell(activity, l -> l.onAcknowledgePurchaseSuccess(true));
                } else {
                    fail(activity, GoogleBillingListenerTag.ACKNOWLEDGE, result.getResponseCode());
                }
            });
        }
    }

    private void fail(Activity activity, GoogleBillingListenerTag tag, int responseCode) {
        log(tag.tag + " failed: " + responseCode);
        // Failures reach only the listeners of the given activity, each with isSelf true.
        tell(activity, l -> l.onFail(tag, responseCode, true));
    }

    private interface Report {
        void to(OnGoogleBillingListener listener, boolean isSelf);
    }

    /**
     * Reports to the listeners of one activity.
     */
    private void tell(Activity activity, Consumer<OnGoogleBillingListener> report) {
        broadcast(activity, (l, isSelf) -> {
            if (isSelf) report.accept(l);
        });
    }

    /**
     * Reports to every listener whose activity is alive; listeners of destroyed activities are
     * dropped.
     */
    private void broadcast(Activity activity, Report report) {
        runOnMain(() -> {
            Map<OnGoogleBillingListener, Activity> snapshot;
            synchronized (listeners) {
                // Pruning runs on the main thread before every report. The copy lets listeners add
                // or remove themselves while being called without a
                // ConcurrentModificationException.
                listeners.values().removeIf(Activity::isDestroyed);
                snapshot = new LinkedHashMap<>(listeners);
            }
            for (Map.Entry<OnGoogleBillingListener, Activity> entry : snapshot.entrySet()) {
                // isSelf compares by reference, so a listener registered with another instance of
                // the same screen gets false.
                report.to(entry.getKey(), entry.getValue() == activity);
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the work runs at once; from any other thread it is posted and runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private static void log(String msg) {
        if (isDebug) Log.d(TAG, msg);
    }
}
