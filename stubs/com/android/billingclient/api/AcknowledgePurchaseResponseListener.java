// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener, not the real library: the callback the stand-in client answers.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgeResponse(BillingResult result);
}
