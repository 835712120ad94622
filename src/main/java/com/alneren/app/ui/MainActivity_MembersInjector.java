/*
 * Gives MainActivity its PermissionStatusReader by writing a field on the existing activity
 * instead of passing it through a constructor. injectMembers pulls the reader from its Provider
 * and calls injectPermissionStatusReader, which can also set the field by hand.
 */
package com.alneren.app.ui;

import com.alneren.app.ui.permissions.PermissionStatusReader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<PermissionStatusReader> permissionStatusReaderProvider;

  public MainActivity_MembersInjector(
      Provider<PermissionStatusReader> permissionStatusReaderProvider) {
    this.permissionStatusReaderProvider = permissionStatusReaderProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<PermissionStatusReader> permissionStatusReaderProvider) {
    return new MainActivity_MembersInjector(permissionStatusReaderProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectPermissionStatusReader(instance, permissionStatusReaderProvider.get());
  }

  public static void injectPermissionStatusReader(MainActivity instance,
      PermissionStatusReader permissionStatusReader) {
    // This is a direct assignment, so the field must not be private. Whatever is passed, null
    // included, replaces the current value.
    instance.permissionStatusReader = permissionStatusReader;
  }
}
