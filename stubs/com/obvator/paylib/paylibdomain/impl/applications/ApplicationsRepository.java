// Stand-in for a RuStore pay library internal class, not the real library: the merged factory
// builds it from its providers; it keeps what it was given.
package com.obvator.paylib.paylibdomain.impl.applications;

import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;
import com.obvator.paylib.paylibpayment.api.network.applications.ApplicationsNetworkClient;

public final class ApplicationsRepository {
    public final ApplicationsNetworkClient applicationsNetworkClient;
    public final PaylibLoggerFactory paylibLoggerFactory;

    public ApplicationsRepository(ApplicationsNetworkClient applicationsNetworkClient, PaylibLoggerFactory paylibLoggerFactory) {
        this.applicationsNetworkClient = applicationsNetworkClient;
        this.paylibLoggerFactory = paylibLoggerFactory;
    }
}
