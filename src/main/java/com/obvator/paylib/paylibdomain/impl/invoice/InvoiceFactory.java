/*
 * Dagger factory for InvoiceRepository, the widest constructor here with five inputs: a cards
 * holder, coroutine dispatchers, domain feature flags, an invoice network client and a logger
 * factory. The constructor only stores the providers; get pulls one value from each, casts it and
 * passes all five to newInstance, which constructs a new repository on each call.
 */
package com.obvator.paylib.paylibdomain.impl.invoice;

import dagger.internal.Factory;

import com.obvator.paylib.paylibdomain.api.cards.CardsHolder;
import com.obvator.paylib.paylibdomain.api.config.PaylibDomainFeatureFlags;
import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;
import com.obvator.paylib.paylibpayment.api.network.invoice.InvoiceNetworkClient;
import com.obvator.paylib.paylibplatform.api.coroutines.CoroutineDispatchers;

import javax.inject.Provider;

public final class InvoiceFactory implements Factory {
  public final Provider cardsHolderProvider;

  public final Provider dispatchersProvider;

  public final Provider featureFlagsProvider;

  public final Provider clientProvider;

  public final Provider loggerFactoryProvider;

  /**
   * Providers are positional and raw, so the order must be cards holder, dispatchers, feature
   * flags, network client, logger factory, or get throws ClassCastException at the first
   * mismatched cast.
   */
  public InvoiceFactory(Provider provider, Provider provider2, Provider provider3, Provider provider4, Provider provider5) {
    this.cardsHolderProvider = provider;
    this.dispatchersProvider = provider2;
    this.featureFlagsProvider = provider3;
    this.clientProvider = provider4;
    this.loggerFactoryProvider = provider5;
  }

  public static InvoiceFactory create(Provider provider, Provider provider2, Provider provider3, Provider provider4, Provider provider5) {
    return new InvoiceFactory(provider, provider2, provider3, provider4, provider5);
  }

  public static InvoiceRepository newInstance(CardsHolder cardsHolder, CoroutineDispatchers coroutineDispatchers, PaylibDomainFeatureFlags paylibDomainFeatureFlags, InvoiceNetworkClient invoiceNetworkClient, PaylibLoggerFactory paylibLoggerFactory) {
    return new InvoiceRepository(cardsHolder, coroutineDispatchers, paylibDomainFeatureFlags, invoiceNetworkClient, paylibLoggerFactory);
  }

  @Override
  public InvoiceRepository get() {
    // Arguments are evaluated left to right, so the cards holder provider is queried first and the
    // logger factory provider last.
    return newInstance((CardsHolder) this.cardsHolderProvider.get(), (CoroutineDispatchers) this.dispatchersProvider.get(), (PaylibDomainFeatureFlags) this.featureFlagsProvider.get(), (InvoiceNetworkClient) this.clientProvider.get(), (PaylibLoggerFactory) this.loggerFactoryProvider.get());
  }
}
