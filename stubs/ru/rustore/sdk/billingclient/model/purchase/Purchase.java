// Stand-in for RuStore billing's Purchase, not the real SDK: one purchase of the user. The stand-in client never returns any.
package ru.rustore.sdk.billingclient.model.purchase;

/**
 * RuStore's Purchase carries more fields, such as order id and amount; only three are kept here.
 */
public final class Purchase {
    private final String purchaseId;
    private final String productId;
    private final PurchaseState purchaseState;

    public Purchase(String purchaseId, String productId, PurchaseState purchaseState) {
        this.purchaseId = purchaseId;
        this.productId = productId;
        this.purchaseState = purchaseState;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getProductId() {
        return productId;
    }

    public PurchaseState getPurchaseState() {
        return purchaseState;
    }

    @Override
    public String toString() {
        return "Purchase(purchaseId=" + purchaseId + ", productId=" + productId + ", state=" + purchaseState + ")";
    }
}
