// Test-only hooks and in-memory store of the Play Billing stand-in; the app's own code never calls the public methods.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class BillingStandIn {
    private static final List<SkuDetails> products = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static boolean nextPurchaseAllowed;

    private BillingStandIn() {
    }

    public static synchronized void addProduct(String sku, String type, long priceMicros, String price, String currency) {
        products.add(new SkuDetails(sku, type, priceMicros, price, currency));
    }

    public static synchronized void allowNextPurchase() {
        nextPurchaseAllowed = true;
    }

    public static synchronized void addPurchase(String sku, String type) {
        purchases.add(new Purchase(sku, type, UUID.randomUUID().toString()));
    }

    public static synchronized void reset() {
        products.clear();
        purchases.clear();
        nextPurchaseAllowed = false;
    }

    static synchronized List<SkuDetails> products(String type, List<String> skus) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : products) {
            if (details.type.equals(type) && skus.contains(details.getSku())) {
                found.add(details);
            }
        }
        return found;
    }

    static synchronized List<Purchase> purchases(String type) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.type.equals(type)) {
                found.add(purchase);
            }
        }
        return found;
    }

    /** Returns the response code of buying the product; on OK the purchase is in {@code bought}. */
    static synchronized int buy(SkuDetails details, List<Purchase> bought) {
        if (!products.contains(details)) {
            return BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(details.getSku())) {
                return BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
            }
        }
        // Each allowNextPurchase lets one purchase through; otherwise buying answers
        // BILLING_UNAVAILABLE, where Play Billing would show its purchase screen.
        if (!nextPurchaseAllowed) {
            return BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
        }
        nextPurchaseAllowed = false;
        Purchase purchase = new Purchase(details.getSku(), details.type, UUID.randomUUID().toString());
        purchases.add(purchase);
        bought.add(purchase);
        return BillingClient.BillingResponseCode.OK;
    }

    static synchronized Purchase owned(String purchaseToken, boolean consume) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                if (consume) {
                    // Consuming drops the purchase, so the product can be bought again and the old
                    // token no longer counts as owned.
                    purchases.remove(purchase);
                }
                return purchase;
            }
        }
        return null;
    }
}
