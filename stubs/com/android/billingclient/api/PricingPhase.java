// Stand-in for Google Play Billing's PricingPhase, not the real library: a=formatted price, b=price in micros, c=currency code,
// d=billing period (ISO 8601), e=billing cycle count, f=recurrence mode.
package com.android.billingclient.api;

public final class PricingPhase {
    public final String a;
    public final long b;
    public final String c;
    public final String d;
    public final int e;
    public final int f;

    public PricingPhase(String formattedPrice, long priceMicros, String currency, String period, int cycles, int recurrence) {
        a = formattedPrice;
        b = priceMicros;
        c = currency;
        d = period;
        e = cycles;
        f = recurrence;
    }
}
