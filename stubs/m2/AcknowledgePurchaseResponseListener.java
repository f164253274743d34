// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener, not the real library: the callback the stand-in client answers.
package m2;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgeResponse(BillingResult result);
}
