// Stand-in for Google Play Billing's PurchasesUpdatedListener, not the real library: the callback the stand-in client answers.
package m2;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, java.util.List<com.android.billingclient.api.Purchase> list);
}
