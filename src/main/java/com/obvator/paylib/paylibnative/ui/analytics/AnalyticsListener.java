package com.obvator.paylib.paylibnative.ui.analytics;

/**
 * Single-method callback receiving an ILocationService, so it can be implemented with a lambda.
 */
public interface AnalyticsListener {
    void accept(ILocationService iLocationService);
}
