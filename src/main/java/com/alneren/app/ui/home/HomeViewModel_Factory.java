/*
 * Creates HomeViewModel objects from a PermissionStatusReader and an UnknownCallerNotifier, each
 * kept as a Provider. get resolves both on every call, the reader first, and passes them to
 * newInstance, which calls the constructor. create wraps the public constructor as a static entry
 * point.
 */
package com.alneren.app.ui.home;

import com.alneren.app.platform.notification.UnknownCallerNotifier;
import com.alneren.app.ui.permissions.PermissionStatusReader;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<PermissionStatusReader> permissionStatusReaderProvider;

  private final Provider<UnknownCallerNotifier> notifierProvider;

  public HomeViewModel_Factory(Provider<PermissionStatusReader> permissionStatusReaderProvider,
      Provider<UnknownCallerNotifier> notifierProvider) {
    this.permissionStatusReaderProvider = permissionStatusReaderProvider;
    this.notifierProvider = notifierProvider;
  }

  @Override
  public HomeViewModel get() {
    // Each call returns a new view model. Whether the reader or notifier are shared depends on
    // what their Providers return.
    return newInstance(permissionStatusReaderProvider.get(), notifierProvider.get());
  }

  public static HomeViewModel_Factory create(
      Provider<PermissionStatusReader> permissionStatusReaderProvider,
      Provider<UnknownCallerNotifier> notifierProvider) {
    return new HomeViewModel_Factory(permissionStatusReaderProvider, notifierProvider);
  }

  public static HomeViewModel newInstance(PermissionStatusReader permissionStatusReader,
      UnknownCallerNotifier notifier) {
    return new HomeViewModel(permissionStatusReader, notifier);
  }
}
