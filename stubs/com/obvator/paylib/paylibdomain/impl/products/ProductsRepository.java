// Stand-in for a RuStore pay library internal class, not the real library: the merged factory
// builds it from its providers; it keeps what it was given.
package com.obvator.paylib.paylibdomain.impl.products;

import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;
import com.obvator.paylib.paylibpayment.api.network.products.ProductsNetworkClient;

public final class ProductsRepository {
    public final ProductsNetworkClient productsNetworkClient;
    public final PaylibLoggerFactory paylibLoggerFactory;

    public ProductsRepository(ProductsNetworkClient productsNetworkClient, PaylibLoggerFactory paylibLoggerFactory) {
        this.productsNetworkClient = productsNetworkClient;
        this.paylibLoggerFactory = paylibLoggerFactory;
    }
}
