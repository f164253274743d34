// Stand-in for Google Play Billing's ProductDetailsResponseListener, not the real library: the callback the stand-in client answers.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, java.util.List<ProductDetails> list);
}
