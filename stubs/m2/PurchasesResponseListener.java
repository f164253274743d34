// Stand-in for Google Play Billing's PurchasesResponseListener, not the real library: the callback the stand-in client answers.
package m2;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, java.util.List<com.android.billingclient.api.Purchase> list);
}
