// Stand-in for Google Play Billing's BillingClient.Builder, not the real library: builds the
// stand-in com.android.billingclient.api.BillingClient (no real store behind it).
package billingsetup;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;

public final class PlayClientBuilder {
    public final Context context;
    public PurchasesUpdatedListener listener;
    public Object options;

    public PlayClientBuilder(Context context) {
        this.context = context;
    }

    public BillingClient build() {
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        if (options == null) {
            throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
        }
        return new BillingClient(context.getApplicationContext() == null ? context : context.getApplicationContext(), listener, options);
    }
}
