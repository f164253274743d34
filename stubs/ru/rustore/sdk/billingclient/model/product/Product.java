// Stand-in for RuStore billing's Product, not the real SDK: one product of the store catalogue. The stand-in client never
// returns any; the class exists for the code that reads them.
package ru.rustore.sdk.billingclient.model.product;

public final class Product {
    private final String productId;
    private final ProductStatus productStatus;
    private final String priceLabel;
    private final ProductSubscription subscription;

    public Product(String productId, ProductStatus productStatus, String priceLabel, ProductSubscription subscription) {
        this.productId = productId;
        this.productStatus = productStatus;
        this.priceLabel = priceLabel;
        this.subscription = subscription;
    }

    public String getProductId() {
        return productId;
    }

    public ProductStatus getProductStatus() {
        return productStatus;
    }

    public String getPriceLabel() {
        return priceLabel;
    }

    public ProductSubscription getSubscription() {
        return subscription;
    }

    @Override
    public String toString() {
        return "Product(productId=" + productId + ", status=" + productStatus + ", price=" + priceLabel + ")";
    }
}
