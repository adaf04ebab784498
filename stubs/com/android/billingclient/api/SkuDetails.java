// Stand-in for Play Billing 3.0 SkuDetails (not on Maven Central), with the getters under the obfuscated names the app calls.
package com.android.billingclient.api;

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

    public String n() {
        return sku;
    }

    public long l() {
        return priceMicros;
    }

    public String k() {
        return price;
    }

    public String m() {
        return currency;
    }
}
