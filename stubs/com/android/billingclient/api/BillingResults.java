// Stand-in for Google Play Billing's fixed BillingResult values, not the real library: the answers the stand-in client gives.
package com.android.billingclient.api;

public final class BillingResults {
    public static final BillingResult OK = new BillingResult(0, "");
    public static final BillingResult k = new BillingResult(-1, "Service connection is disconnected.");
    public static final BillingResult TIMEOUT = new BillingResult(-3, "Timeout communicating with service.");
    public static final BillingResult CANCELED = new BillingResult(1, "The purchase was cancelled (stand-in client: no store).");

    private BillingResults() {
    }
}
