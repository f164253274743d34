// Stand-in for Google Play Billing's QueryProductDetailsParams (and its builder), not the real
// library: a = the product list; a(list) sets it; the copy constructor builds the params.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
    public List a;

    public QueryProductDetailsParams() {
    }

    public QueryProductDetailsParams(QueryProductDetailsParams builder) {
        this.a = builder.a == null ? null : new ArrayList(builder.a);
    }

    public QueryProductDetailsParams a(List products) {
        if (products == null || products.isEmpty()) {
            throw new IllegalArgumentException("Product list cannot be empty.");
        }
        this.a = new ArrayList(products);
        return this;
    }
}
