/*
 * Dagger factory that combines a DeeplinkResolver with a logger factory into a new DeeplinkHandler
 * on each get call.
 */
package com.obvator.paylib.paylibdomain.impl.deeplink;

import dagger.internal.Factory;

import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;

import javax.inject.Provider;

public final class DeeplinkHandlerFactory implements Factory {
  public final Provider deeplinkProvider;

  public final Provider loggerFactoryProvider;

  /**
   * The first provider must yield a DeeplinkResolver and the second a PaylibLoggerFactory; swapped
   * providers still compile but fail with ClassCastException in get.
   */
  public DeeplinkHandlerFactory(Provider provider, Provider provider2) {
    this.deeplinkProvider = provider;
    this.loggerFactoryProvider = provider2;
  }

  public static DeeplinkHandlerFactory create(Provider provider, Provider provider2) {
    return new DeeplinkHandlerFactory(provider, provider2);
  }

  public static DeeplinkHandler newInstance(DeeplinkResolver deeplinkResolver, PaylibLoggerFactory paylibLoggerFactory) {
    return new DeeplinkHandler(deeplinkResolver, paylibLoggerFactory);
  }

  @Override
  public DeeplinkHandler get() {
    return newInstance((DeeplinkResolver) this.deeplinkProvider.get(), (PaylibLoggerFactory) this.loggerFactoryProvider.get());
  }
}
