// Stand-in for RuStore billing's ProductStatus, not the real SDK.
package ru.rustore.sdk.billingclient.model.product;

public enum ProductStatus {
    ACTIVE,
    INACTIVE
}
