// Stand-in for Google Play Billing's PendingPurchasesParams, not the real library: says the app
// accepts pending one-time purchases.
package purchaseoptions;

public final class PendingPurchaseOptions {
    public final boolean oneTimeProducts = true;
}
