// Stand-in for Google Play Billing's BillingResult as handed to the connection listener, not the
// real library: the same code and message as the BillingResult it wraps.
package billingclient;

import com.android.billingclient.api.BillingResult;

public class BillingResponse extends BillingResult {
    public BillingResponse(BillingResult result) {
        super(result.a, result.b);
    }
}
