/*
 * Has the same wiring as DeeplinkHandlerFactory, taking the same resolver and logger factory
 * inputs in the same order, but constructs a DeeplinkRouter instead.
 */
package com.obvator.paylib.paylibdomain.impl.deeplink;

import dagger.internal.Factory;

import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;

import javax.inject.Provider;

/**
 * This factory produces DeeplinkRouter, built from a DeeplinkResolver and a logger factory.
 */
public final class DeeplinkRouterFactory implements Factory {
  /**
   * Supplies the DeeplinkResolver; it is read only in get, so a resolver is requested anew for
   * every router built.
   */
  public final Provider deeplinkProvider;

  public final Provider loggerFactoryProvider;

  public DeeplinkRouterFactory(Provider provider, Provider provider2) {
    this.deeplinkProvider = provider;
    this.loggerFactoryProvider = provider2;
  }

  public static DeeplinkRouterFactory create(Provider provider, Provider provider2) {
    return new DeeplinkRouterFactory(provider, provider2);
  }

  public static DeeplinkRouter newInstance(DeeplinkResolver deeplinkResolver, PaylibLoggerFactory paylibLoggerFactory) {
    return new DeeplinkRouter(deeplinkResolver, paylibLoggerFactory);
  }

  @Override
  public DeeplinkRouter get() {
    // No instance is kept, so two get calls return two separate routers.
    return newInstance((DeeplinkResolver) this.deeplinkProvider.get(), (PaylibLoggerFactory) this.loggerFactoryProvider.get());
  }
}
