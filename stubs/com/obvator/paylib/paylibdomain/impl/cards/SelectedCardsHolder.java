// Stand-in for a RuStore pay library internal class, not the real library: the merged factory
// builds it from its providers; it keeps what it was given.
package com.obvator.paylib.paylibdomain.impl.cards;

import com.obvator.paylib.paylibdomain.api.payment.PaymentMethodSelector;

public final class SelectedCardsHolder {
    public final PaymentMethodSelector paymentMethodSelector;

    public SelectedCardsHolder(PaymentMethodSelector paymentMethodSelector) {
        this.paymentMethodSelector = paymentMethodSelector;
    }
}
