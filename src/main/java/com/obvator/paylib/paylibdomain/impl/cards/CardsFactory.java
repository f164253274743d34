/*
 * Dagger factory for CardsRepository that pairs a CardsNetworkClient provider with a logger
 * factory provider; get reads both and constructs a new repository through newInstance.
 */
package com.obvator.paylib.paylibdomain.impl.cards;

import dagger.internal.Factory;

import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;
import com.obvator.paylib.paylibpayment.api.network.cards.CardsNetworkClient;

import javax.inject.Provider;

public final class CardsFactory implements Factory {
  public final Provider clientProvider;

  public final Provider loggerFactoryProvider;

  public CardsFactory(Provider provider, Provider provider2) {
    this.clientProvider = provider;
    this.loggerFactoryProvider = provider2;
  }

  public static CardsFactory create(Provider provider, Provider provider2) {
    return new CardsFactory(provider, provider2);
  }

  public static CardsRepository newInstance(CardsNetworkClient cardsNetworkClient, PaylibLoggerFactory paylibLoggerFactory) {
    return new CardsRepository(cardsNetworkClient, paylibLoggerFactory);
  }

  @Override
  public CardsRepository get() {
    // The providers are raw types, so a value of the wrong type shows up here as a
    // ClassCastException; nothing is cached, so every call yields a distinct repository.
    return newInstance((CardsNetworkClient) this.clientProvider.get(), (PaylibLoggerFactory) this.loggerFactoryProvider.get());
  }
}
