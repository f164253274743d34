// Stand-in for Google Play Billing's BillingFlowParams (and its Builder), not the real library:
// the builder holds c = the ProductDetailsParams list and d = the subscription-update options;
// u() builds the params.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    public final List<ProductDetailsParams> productDetailsParams;
    public final SubscriptionUpdateParams subscriptionUpdate;

    public BillingFlowParams(List<ProductDetailsParams> list, SubscriptionUpdateParams update) {
        this.productDetailsParams = list;
        this.subscriptionUpdate = update;
    }

    public static final class Builder {
        public ArrayList c;
        public SubscriptionUpdateParams d;

        public BillingFlowParams u() {
            if (c == null || c.isEmpty()) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            return new BillingFlowParams(new ArrayList<ProductDetailsParams>(c), d);
        }
    }

    /** Subscription-update options; c marks the switch as allowed without an old purchase. */
    public static final class SubscriptionUpdateParams {
        public boolean c;
    }
}
