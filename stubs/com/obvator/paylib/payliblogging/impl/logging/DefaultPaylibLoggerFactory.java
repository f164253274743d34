// Stand-in for a RuStore pay library internal class, not the real library: the merged factory
// builds it from its providers; it keeps what it was given.
package com.obvator.paylib.payliblogging.impl.logging;

import com.obvator.paylib.payliblogging.api.logging.ExternalPaylibLoggerFactory;
import com.obvator.paylib.payliblogging.api.logging.PaylibLoggingConfig;

public final class DefaultPaylibLoggerFactory {
    public final ExternalPaylibLoggerFactory externalPaylibLoggerFactory;
    public final PaylibLoggingConfig paylibLoggingConfig;

    public DefaultPaylibLoggerFactory(ExternalPaylibLoggerFactory externalPaylibLoggerFactory, PaylibLoggingConfig paylibLoggingConfig) {
        this.externalPaylibLoggerFactory = externalPaylibLoggerFactory;
        this.paylibLoggingConfig = paylibLoggingConfig;
    }
}
