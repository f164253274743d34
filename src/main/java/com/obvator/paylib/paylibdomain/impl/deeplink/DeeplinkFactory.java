/*
 * Dagger factory that creates a DeeplinkResolver from a logger factory; get fetches the
 * PaylibLoggerFactory from its one provider and builds a new resolver on each call.
 */
package com.obvator.paylib.paylibdomain.impl.deeplink;

import dagger.internal.Factory;

import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;

import javax.inject.Provider;

public final class DeeplinkFactory implements Factory {
  public final Provider loggerFactoryProvider;

  public DeeplinkFactory(Provider provider) {
    this.loggerFactoryProvider = provider;
  }

  public static DeeplinkFactory create(Provider provider) {
    return new DeeplinkFactory(provider);
  }

  /**
   * The resolver type built here is the first argument of the handler and router factories in this
   * package.
   */
  public static DeeplinkResolver newInstance(PaylibLoggerFactory paylibLoggerFactory) {
    return new DeeplinkResolver(paylibLoggerFactory);
  }

  @Override
  public DeeplinkResolver get() {
    return newInstance((PaylibLoggerFactory) this.loggerFactoryProvider.get());
  }
}
