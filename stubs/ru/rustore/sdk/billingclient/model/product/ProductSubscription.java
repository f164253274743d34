// Stand-in for RuStore billing's ProductSubscription, not the real SDK: the period and the free trial of a subscription.
package ru.rustore.sdk.billingclient.model.product;

public final class ProductSubscription {
    private final SubscriptionPeriod subscriptionPeriod;
    private final SubscriptionPeriod freeTrialPeriod;

    public ProductSubscription(SubscriptionPeriod subscriptionPeriod, SubscriptionPeriod freeTrialPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
        this.freeTrialPeriod = freeTrialPeriod;
    }

    public SubscriptionPeriod getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public SubscriptionPeriod getFreeTrialPeriod() {
        return freeTrialPeriod;
    }
}
