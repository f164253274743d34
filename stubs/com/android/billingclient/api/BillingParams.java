// Stand-in for Google Play Billing's small parameter builders, not the real library: kind 3 is
// AcknowledgePurchaseParams (value = purchase token), kind 4 is QueryPurchasesParams (value =
// product type). The copy constructor is build().
package com.android.billingclient.api;

public final class BillingParams {
    public final int kind;
    public String value;

    public BillingParams(int kind) {
        this.kind = kind;
    }

    public BillingParams(BillingParams builder) {
        if (builder.value == null) {
            throw new IllegalArgumentException(builder.kind == 3 ? "Purchase token must be set" : "Product type must be set");
        }
        this.kind = builder.kind;
        this.value = builder.value;
    }
}
