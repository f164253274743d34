// Stand-in for Google Play Billing's PricingPhases, not the real library: the phases of one subscription offer.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class PricingPhaseList {
    public final List phases;

    public PricingPhaseList(List phases) {
        this.phases = phases == null ? new ArrayList() : new ArrayList(phases);
    }
}
