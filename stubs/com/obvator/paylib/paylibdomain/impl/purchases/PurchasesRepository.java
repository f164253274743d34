// Stand-in for a RuStore pay library internal class, not the real library: the merged factory
// builds it from its providers; it keeps what it was given.
package com.obvator.paylib.paylibdomain.impl.purchases;

import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;
import com.obvator.paylib.paylibpayment.api.network.purchases.PurchasesNetworkClient;

public final class PurchasesRepository {
    public final PurchasesNetworkClient purchasesNetworkClient;
    public final PaylibLoggerFactory paylibLoggerFactory;

    public PurchasesRepository(PurchasesNetworkClient purchasesNetworkClient, PaylibLoggerFactory paylibLoggerFactory) {
        this.purchasesNetworkClient = purchasesNetworkClient;
        this.paylibLoggerFactory = paylibLoggerFactory;
    }
}
