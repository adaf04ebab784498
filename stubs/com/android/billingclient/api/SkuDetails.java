// Stand-in for Play Billing 3.0 SkuDetails (not on Maven Central).
package com.android.billingclient.api;

/**
 * No equals here, so equality is identity; Play's SkuDetails compares its JSON.
 */
public final class SkuDetails {
    private final String sku;
    final String type;
    private final long priceMicros;
    private final String price;
    private final String currency;

    SkuDetails(String sku, String type, long priceMicros, String price, String currency) {
        this.sku = sku;
        this.type = type;
        this.priceMicros = priceMicros;
        this.price = price;
        this.currency = currency;
    }

    public String getSku() {
        return sku;
    }

    public long getPriceAmountMicros() {
        return priceMicros;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return currency;
    }
}
