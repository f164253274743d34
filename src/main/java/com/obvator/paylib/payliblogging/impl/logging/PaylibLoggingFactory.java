/*
 * Dagger factory that builds DefaultPaylibLoggerFactory from an ExternalPaylibLoggerFactory and a
 * PaylibLoggingConfig, both read from providers when get is called.
 */
package com.obvator.paylib.payliblogging.impl.logging;

import dagger.internal.Factory;

import com.obvator.paylib.payliblogging.api.logging.ExternalPaylibLoggerFactory;
import com.obvator.paylib.payliblogging.api.logging.PaylibLoggingConfig;

import javax.inject.Provider;

public final class PaylibLoggingFactory implements Factory {
  public final Provider externalFactoryProvider;

  public final Provider configProvider;

  /**
   * The first provider supplies the external logger factory and the second the logging config; get
   * casts in that order, so swapping them fails with ClassCastException.
   */
  public PaylibLoggingFactory(Provider provider, Provider provider2) {
    this.externalFactoryProvider = provider;
    this.configProvider = provider2;
  }

  public static PaylibLoggingFactory create(Provider provider, Provider provider2) {
    return new PaylibLoggingFactory(provider, provider2);
  }

  public static DefaultPaylibLoggerFactory newInstance(ExternalPaylibLoggerFactory externalPaylibLoggerFactory, PaylibLoggingConfig paylibLoggingConfig) {
    return new DefaultPaylibLoggerFactory(externalPaylibLoggerFactory, paylibLoggingConfig);
  }

  @Override
  public DefaultPaylibLoggerFactory get() {
    // A new default logger factory is constructed on each call, because this factory keeps no
    // instance.
    return newInstance((ExternalPaylibLoggerFactory) this.externalFactoryProvider.get(), (PaylibLoggingConfig) this.configProvider.get());
  }
}
