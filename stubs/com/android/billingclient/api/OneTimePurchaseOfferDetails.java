// Stand-in for Google Play Billing's OneTimePurchaseOfferDetails, not the real library: a=formatted price, b=price in micros,
// c=currency code, d=offer token.
package com.android.billingclient.api;

public final class OneTimePurchaseOfferDetails {
    public final String a;
    public final long b;
    public final String c;
    public final String d;

    public OneTimePurchaseOfferDetails(String formattedPrice, long priceMicros, String currency, String offerToken) {
        a = formattedPrice;
        b = priceMicros;
        c = currency;
        d = offerToken;
    }
}
