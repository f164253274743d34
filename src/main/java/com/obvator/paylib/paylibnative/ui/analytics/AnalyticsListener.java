/*
 * Callback with one method, accept, that receives an ILocationService.
 */
package com.obvator.paylib.paylibnative.ui.analytics;

import app.bridge2.ILocationService;

public interface AnalyticsListener {
    void accept(ILocationService iLocationService);
}
