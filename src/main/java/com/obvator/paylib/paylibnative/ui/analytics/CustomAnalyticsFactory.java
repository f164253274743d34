/*
 * Dagger factory that builds a CustomAnalyticsReporter from a CustomPaylibAnalytics, an
 * AnalyticsConfig and a BsvResultListener. The constructor only keeps the three providers; get
 * reads each once, casts it and passes all three to newInstance, which constructs a new reporter.
 */
package com.obvator.paylib.paylibnative.ui.analytics;

import dagger.internal.Factory;

import com.obvator.paylib.paylibnative.api.analytics.CustomPaylibAnalytics;
import com.obvator.paylib.paylibnative.ui.config.AnalyticsConfig;
import com.obvator.paylib.paylibnative.ui.launcher.domain.BsvResultListener;

import javax.inject.Provider;

public final class CustomAnalyticsFactory implements Factory {
  public final Provider analyticsProvider;

  public final Provider configProvider;

  public final Provider launcherProvider;

  /**
   * The order is analytics, config, listener; the listener comes last here but first in
   * AnalyticsFactory, so the two factories' argument lists are not interchangeable.
   */
  public CustomAnalyticsFactory(Provider provider, Provider provider2, Provider provider3) {
    this.analyticsProvider = provider;
    this.configProvider = provider2;
    this.launcherProvider = provider3;
  }

  public static CustomAnalyticsFactory create(Provider provider, Provider provider2, Provider provider3) {
    return new CustomAnalyticsFactory(provider, provider2, provider3);
  }

  public static CustomAnalyticsReporter newInstance(CustomPaylibAnalytics customPaylibAnalytics, AnalyticsConfig analyticsConfig, BsvResultListener bsvResultListener) {
    return new CustomAnalyticsReporter(customPaylibAnalytics, analyticsConfig, bsvResultListener);
  }

  @Override
  public CustomAnalyticsReporter get() {
    return newInstance((CustomPaylibAnalytics) this.analyticsProvider.get(), (AnalyticsConfig) this.configProvider.get(), (BsvResultListener) this.launcherProvider.get());
  }
}
