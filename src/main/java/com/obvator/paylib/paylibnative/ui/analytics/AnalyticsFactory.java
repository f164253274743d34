/*
 * Dagger factory that builds an AnalyticsTracker from a BsvResultListener and a PaymentWaysHolder,
 * each fetched from its provider on every get call.
 */
package com.obvator.paylib.paylibnative.ui.analytics;

import dagger.internal.Factory;

import com.obvator.paylib.paylibnative.ui.launcher.domain.BsvResultListener;
import com.obvator.paylib.paylibnative.ui.widgets.paymentways.PaymentWaysHolder;

import javax.inject.Provider;

public final class AnalyticsFactory implements Factory {
  /**
   * Must yield a BsvResultListener, because get casts its value to that type; this is the same
   * listener type that CustomAnalyticsFactory takes as its third input.
   */
  public final Provider launcherProvider;

  public final Provider paymentWaysProvider;

  public AnalyticsFactory(Provider provider, Provider provider2) {
    this.launcherProvider = provider;
    this.paymentWaysProvider = provider2;
  }

  public static AnalyticsFactory create(Provider provider, Provider provider2) {
    return new AnalyticsFactory(provider, provider2);
  }

  /**
   * Each call constructs a separate tracker, since nothing here is cached.
   */
  public static AnalyticsTracker newInstance(BsvResultListener bsvResultListener, PaymentWaysHolder paymentWaysHolder) {
    return new AnalyticsTracker(bsvResultListener, paymentWaysHolder);
  }

  @Override
  public AnalyticsTracker get() {
    return newInstance((BsvResultListener) this.launcherProvider.get(), (PaymentWaysHolder) this.paymentWaysProvider.get());
  }
}
