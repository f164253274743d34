/*
 * Dagger factory that builds a PaymentHandler from a logger factory alone; get fetches the
 * PaylibLoggerFactory from its only provider and returns a new handler on each call.
 */
package com.obvator.paylib.paylibdomain.impl.payment;

import dagger.internal.Factory;

import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;

import javax.inject.Provider;

public final class PaymentFactory implements Factory {
  public final Provider loggerFactoryProvider;

  public PaymentFactory(Provider provider) {
    this.loggerFactoryProvider = provider;
  }

  public static PaymentFactory create(Provider provider) {
    return new PaymentFactory(provider);
  }

  /**
   * Usable directly when a PaylibLoggerFactory is already in hand.
   */
  public static PaymentHandler newInstance(PaylibLoggerFactory paylibLoggerFactory) {
    return new PaymentHandler(paylibLoggerFactory);
  }

  @Override
  public PaymentHandler get() {
    return newInstance((PaylibLoggerFactory) this.loggerFactoryProvider.get());
  }
}
