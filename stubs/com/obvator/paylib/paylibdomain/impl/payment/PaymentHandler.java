// Stand-in for a RuStore pay library internal class, not the real library: the merged factory
// builds it from its providers; it keeps what it was given.
package com.obvator.paylib.paylibdomain.impl.payment;

import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;

public final class PaymentHandler {
    public final PaylibLoggerFactory paylibLoggerFactory;

    public PaymentHandler(PaylibLoggerFactory paylibLoggerFactory) {
        this.paylibLoggerFactory = paylibLoggerFactory;
    }
}
