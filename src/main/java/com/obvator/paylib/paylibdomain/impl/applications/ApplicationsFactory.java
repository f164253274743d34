/*
 * Dagger factory for ApplicationsRepository: stored providers supply a network client and a logger
 * factory, and get hands both to newInstance, which builds a new repository on each call.
 */
package com.obvator.paylib.paylibdomain.impl.applications;

import dagger.internal.Factory;

import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;
import com.obvator.paylib.paylibpayment.api.network.applications.ApplicationsNetworkClient;

import javax.inject.Provider;

public final class ApplicationsFactory implements Factory {
  public final Provider clientProvider;

  public final Provider loggerFactoryProvider;

  /**
   * Argument order matters: the first provider must yield an ApplicationsNetworkClient and the
   * second a PaylibLoggerFactory, because get casts them in that order.
   */
  public ApplicationsFactory(Provider provider, Provider provider2) {
    this.clientProvider = provider;
    this.loggerFactoryProvider = provider2;
  }

  public static ApplicationsFactory create(Provider provider, Provider provider2) {
    return new ApplicationsFactory(provider, provider2);
  }

  public static ApplicationsRepository newInstance(ApplicationsNetworkClient applicationsNetworkClient, PaylibLoggerFactory paylibLoggerFactory) {
    return new ApplicationsRepository(applicationsNetworkClient, paylibLoggerFactory);
  }

  @Override
  public ApplicationsRepository get() {
    return newInstance((ApplicationsNetworkClient) this.clientProvider.get(), (PaylibLoggerFactory) this.loggerFactoryProvider.get());
  }
}
