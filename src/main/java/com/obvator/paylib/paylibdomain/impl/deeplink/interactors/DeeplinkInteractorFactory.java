/*
 * Dagger factory that builds a DeeplinkInteractor around an Android Context taken from its single
 * provider, creating a new interactor on each get call.
 */
package com.obvator.paylib.paylibdomain.impl.deeplink.interactors;

import dagger.internal.Factory;

import android.content.Context;

import javax.inject.Provider;

public final class DeeplinkInteractorFactory implements Factory {
  public final Provider contextProvider;

  public DeeplinkInteractorFactory(Provider provider) {
    this.contextProvider = provider;
  }

  public static DeeplinkInteractorFactory create(Provider provider) {
    return new DeeplinkInteractorFactory(provider);
  }

  public static DeeplinkInteractor newInstance(Context context) {
    return new DeeplinkInteractor(context);
  }

  @Override
  public DeeplinkInteractor get() {
    // The Context is whatever the provider returns at call time.
    return newInstance((Context) this.contextProvider.get());
  }
}
