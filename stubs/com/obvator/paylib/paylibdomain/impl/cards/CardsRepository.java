// Stand-in for a RuStore pay library internal class, not the real library: the merged factory
// builds it from its providers; it keeps what it was given.
package com.obvator.paylib.paylibdomain.impl.cards;

import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;
import com.obvator.paylib.paylibpayment.api.network.cards.CardsNetworkClient;

public final class CardsRepository {
    public final CardsNetworkClient cardsNetworkClient;
    public final PaylibLoggerFactory paylibLoggerFactory;

    public CardsRepository(CardsNetworkClient cardsNetworkClient, PaylibLoggerFactory paylibLoggerFactory) {
        this.cardsNetworkClient = cardsNetworkClient;
        this.paylibLoggerFactory = paylibLoggerFactory;
    }
}
