// Stand-in for a RuStore pay library internal class, not the real library: the merged factory
// builds it from its providers; it keeps what it was given.
package com.obvator.paylib.paylibnative.ui.analytics;

import com.obvator.paylib.paylibnative.ui.launcher.domain.BsvResultListener;
import com.obvator.paylib.paylibnative.ui.widgets.paymentways.PaymentWaysHolder;

public final class AnalyticsTracker {
    public final BsvResultListener bsvResultListener;
    public final PaymentWaysHolder paymentWaysHolder;

    public AnalyticsTracker(BsvResultListener bsvResultListener, PaymentWaysHolder paymentWaysHolder) {
        this.bsvResultListener = bsvResultListener;
        this.paymentWaysHolder = paymentWaysHolder;
    }
}
