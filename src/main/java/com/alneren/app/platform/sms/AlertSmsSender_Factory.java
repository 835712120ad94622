/*
 * Supplies AlertSmsSender objects built from an Android Context. get reads the Context Provider
 * each time and delegates to newInstance, which calls the constructor with it.
 */
package com.alneren.app.platform.sms;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AlertSmsSender_Factory implements Factory<AlertSmsSender> {
  private final Provider<Context> contextProvider;

  public AlertSmsSender_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AlertSmsSender get() {
    return newInstance(contextProvider.get());
  }

  public static AlertSmsSender_Factory create(Provider<Context> contextProvider) {
    return new AlertSmsSender_Factory(contextProvider);
  }

  public static AlertSmsSender newInstance(Context context) {
    // Nothing is cached, so two calls give two senders.
    return new AlertSmsSender(context);
  }
}
