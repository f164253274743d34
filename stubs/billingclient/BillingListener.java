// Stand-in for Google Play Billing's BillingClientStateListener, not the real library.
package billingclient;

public interface BillingListener {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResponse result);
}
