// Stand-in for a RuStore pay library internal class, not the real library: the merged factory
// builds it from its providers; it keeps what it was given.
package com.obvator.paylib.paylibdomain.impl.invoice;

import com.obvator.paylib.paylibdomain.api.cards.CardsHolder;
import com.obvator.paylib.paylibdomain.api.config.PaylibDomainFeatureFlags;
import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;
import com.obvator.paylib.paylibpayment.api.network.invoice.InvoiceNetworkClient;
import com.obvator.paylib.paylibplatform.api.coroutines.CoroutineDispatchers;

public final class InvoiceRepository {
    public final CardsHolder cardsHolder;
    public final CoroutineDispatchers coroutineDispatchers;
    public final PaylibDomainFeatureFlags paylibDomainFeatureFlags;
    public final InvoiceNetworkClient invoiceNetworkClient;
    public final PaylibLoggerFactory paylibLoggerFactory;

    public InvoiceRepository(CardsHolder cardsHolder, CoroutineDispatchers coroutineDispatchers, PaylibDomainFeatureFlags paylibDomainFeatureFlags, InvoiceNetworkClient invoiceNetworkClient, PaylibLoggerFactory paylibLoggerFactory) {
        this.cardsHolder = cardsHolder;
        this.coroutineDispatchers = coroutineDispatchers;
        this.paylibDomainFeatureFlags = paylibDomainFeatureFlags;
        this.invoiceNetworkClient = invoiceNetworkClient;
        this.paylibLoggerFactory = paylibLoggerFactory;
    }
}
