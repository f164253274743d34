/*
 * Dagger factory for PurchasesRepository that takes a PurchasesNetworkClient and a logger factory
 * through providers and builds a new repository from their values on each get call.
 */
package com.obvator.paylib.paylibdomain.impl.purchases;

import dagger.internal.Factory;

import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;
import com.obvator.paylib.paylibpayment.api.network.purchases.PurchasesNetworkClient;

import javax.inject.Provider;

public final class PurchasesFactory implements Factory {
  public final Provider clientProvider;

  public final Provider loggerFactoryProvider;

  public PurchasesFactory(Provider provider, Provider provider2) {
    this.clientProvider = provider;
    this.loggerFactoryProvider = provider2;
  }

  public static PurchasesFactory create(Provider provider, Provider provider2) {
    return new PurchasesFactory(provider, provider2);
  }

  public static PurchasesRepository newInstance(PurchasesNetworkClient purchasesNetworkClient, PaylibLoggerFactory paylibLoggerFactory) {
    return new PurchasesRepository(purchasesNetworkClient, paylibLoggerFactory);
  }

  @Override
  public PurchasesRepository get() {
    // Both providers are queried on each call and nothing is stored, so repositories are not
    // shared between calls; a provider of the wrong type fails its cast here.
    return newInstance((PurchasesNetworkClient) this.clientProvider.get(), (PaylibLoggerFactory) this.loggerFactoryProvider.get());
  }
}
