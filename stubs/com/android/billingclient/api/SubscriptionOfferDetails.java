// Stand-in for Google Play Billing's SubscriptionOfferDetails, not the real library: a=offer token, b=pricing phases, c=offer tags.
package com.android.billingclient.api;

import java.util.ArrayList;

public final class SubscriptionOfferDetails {
    public final String a;
    public final PricingPhaseList b;
    public final ArrayList<String> c;

    public SubscriptionOfferDetails(String offerToken, PricingPhaseList phases, ArrayList<String> tags) {
        a = offerToken;
        b = phases;
        c = tags;
    }
}
