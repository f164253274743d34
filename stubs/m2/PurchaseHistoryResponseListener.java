// Stand-in for Google Play Billing's PurchaseHistoryResponseListener, not the real library: the callback the stand-in client answers.
package m2;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult result, java.util.List<com.android.billingclient.api.PurchaseHistoryRecord> list);
}
