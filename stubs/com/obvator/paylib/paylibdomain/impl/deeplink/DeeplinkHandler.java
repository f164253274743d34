// Stand-in for a RuStore pay library internal class, not the real library: the merged factory
// builds it from its providers; it keeps what it was given.
package com.obvator.paylib.paylibdomain.impl.deeplink;

import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;

public final class DeeplinkHandler {
    public final DeeplinkResolver deeplinkResolver;
    public final PaylibLoggerFactory paylibLoggerFactory;

    public DeeplinkHandler(DeeplinkResolver deeplinkResolver, PaylibLoggerFactory paylibLoggerFactory) {
        this.deeplinkResolver = deeplinkResolver;
        this.paylibLoggerFactory = paylibLoggerFactory;
    }
}
