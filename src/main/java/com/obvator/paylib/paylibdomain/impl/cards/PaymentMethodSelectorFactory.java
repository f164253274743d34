/*
 * Dagger factory that wraps the PaymentMethodSelector from its single provider in a new
 * SelectedCardsHolder each time get is called.
 */
package com.obvator.paylib.paylibdomain.impl.cards;

import dagger.internal.Factory;

import com.obvator.paylib.paylibdomain.api.payment.PaymentMethodSelector;

import javax.inject.Provider;

public final class PaymentMethodSelectorFactory implements Factory {
  public final Provider selectorProvider;

  public PaymentMethodSelectorFactory(Provider provider) {
    this.selectorProvider = provider;
  }

  public static PaymentMethodSelectorFactory create(Provider provider) {
    return new PaymentMethodSelectorFactory(provider);
  }

  /**
   * Static entry that skips the provider and can be used when a selector is already at hand.
   */
  public static SelectedCardsHolder newInstance(PaymentMethodSelector paymentMethodSelector) {
    return new SelectedCardsHolder(paymentMethodSelector);
  }

  @Override
  public SelectedCardsHolder get() {
    return newInstance((PaymentMethodSelector) this.selectorProvider.get());
  }
}
