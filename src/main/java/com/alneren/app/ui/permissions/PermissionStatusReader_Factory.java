/*
 * Builds PermissionStatusReader instances for Dagger, reading a Context from the held provider on
 * each get call.
 */
package com.alneren.app.ui.permissions;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PermissionStatusReader_Factory implements Factory<PermissionStatusReader> {
  private final Provider<Context> contextProvider;

  public PermissionStatusReader_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PermissionStatusReader get() {
    // Each call constructs a new reader, and this factory caches none.
    return newInstance(contextProvider.get());
  }

  public static PermissionStatusReader_Factory create(Provider<Context> contextProvider) {
    return new PermissionStatusReader_Factory(contextProvider);
  }

  /**
   * Builds a reader straight from a Context, without a provider.
   */
  public static PermissionStatusReader newInstance(Context context) {
    return new PermissionStatusReader(context);
  }
}
