// Stand-in for a RuStore pay library API type, not the real library: only passed from a
// provider into a constructor by the merged factories, so it has no members.
package com.obvator.paylib.payliblogging.api.logging;

public interface PaylibLoggingConfig {
}
