/*
 * Dagger factory that wraps the Context from its single provider in a new SbolInteractor on each
 * get, with the same shape as DeeplinkInteractorFactory.
 */
package com.obvator.paylib.paylibdomain.impl.sbol.interactors;

import dagger.internal.Factory;

import android.content.Context;

import javax.inject.Provider;

public final class SbolInteractorFactory implements Factory {
  public final Provider contextProvider;

  public SbolInteractorFactory(Provider provider) {
    this.contextProvider = provider;
  }

  public static SbolInteractorFactory create(Provider provider) {
    return new SbolInteractorFactory(provider);
  }

  /**
   * Builds directly from a Context and bypasses the provider.
   */
  public static SbolInteractor newInstance(Context context) {
    return new SbolInteractor(context);
  }

  @Override
  public SbolInteractor get() {
    return newInstance((Context) this.contextProvider.get());
  }
}
