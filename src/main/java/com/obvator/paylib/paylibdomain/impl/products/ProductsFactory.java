/*
 * Dagger factory for ProductsRepository: a ProductsNetworkClient provider and a logger factory
 * provider are stored, and get combines their current values into a new repository through
 * newInstance.
 */
package com.obvator.paylib.paylibdomain.impl.products;

import dagger.internal.Factory;

import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;
import com.obvator.paylib.paylibpayment.api.network.products.ProductsNetworkClient;

import javax.inject.Provider;

public final class ProductsFactory implements Factory {
  public final Provider clientProvider;

  public final Provider loggerFactoryProvider;

  /**
   * The order is fixed, network client first and logger factory second; get casts by position, so
   * a swap throws ClassCastException at call time.
   */
  public ProductsFactory(Provider provider, Provider provider2) {
    this.clientProvider = provider;
    this.loggerFactoryProvider = provider2;
  }

  public static ProductsFactory create(Provider provider, Provider provider2) {
    return new ProductsFactory(provider, provider2);
  }

  public static ProductsRepository newInstance(ProductsNetworkClient productsNetworkClient, PaylibLoggerFactory paylibLoggerFactory) {
    return new ProductsRepository(productsNetworkClient, paylibLoggerFactory);
  }

  @Override
  public ProductsRepository get() {
    return newInstance((ProductsNetworkClient) this.clientProvider.get(), (PaylibLoggerFactory) this.loggerFactoryProvider.get());
  }
}
