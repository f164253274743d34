// Stand-in for Google Play Billing's ProductDetailsResponseListener, not the real library: the callback the stand-in client answers.
package m2;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, java.util.List<ProductDetails> list);
}
