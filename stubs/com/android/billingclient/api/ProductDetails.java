// Stand-in for Google Play Billing's ProductDetails, not the real library: c=product id, d=type ("inapp"/"subs"), e=title, f=name,
// g=description, j=subscription offers (null for one-time products), a()=one-time offer.
// The stand-in client makes them from the asked product ids.
package com.android.billingclient.api;

import java.util.ArrayList;

public final class ProductDetails {
    public final String c;
    public final String d;
    public final String e;
    public final String f;
    public final String g;
    public final ArrayList j;
    private final OneTimePurchaseOfferDetails oneTime;

    public ProductDetails(String productId, String type, String title, String name, String description,
                          ArrayList subscriptionOffers, OneTimePurchaseOfferDetails oneTimeOffer) {
        c = productId;
        d = type;
        e = title;
        f = name;
        g = description;
        j = subscriptionOffers;
        oneTime = oneTimeOffer;
    }

    public OneTimePurchaseOfferDetails a() {
        return oneTime;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + c + "', type='" + d + "', title='" + e + "'}";
    }
}
