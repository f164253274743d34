// Stand-in for RuStore billing's PurchaseState, not the real SDK.
package ru.rustore.sdk.billingclient.model.purchase;

public enum PurchaseState {
    CREATED,
    INVOICE_CREATED,
    CONFIRMED,
    PAID,
    CANCELLED,
    CONSUMED,
    CLOSED,
    TERMINATED
}
