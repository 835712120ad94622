/*
 * Builds ContactsRepositoryImpl objects from an Android Context held in a Provider; get reads the
 * Context at call time and passes it to newInstance.
 */
package com.alneren.app.data.contacts;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContactsRepositoryImpl_Factory implements Factory<ContactsRepositoryImpl> {
  private final Provider<Context> contextProvider;

  public ContactsRepositoryImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ContactsRepositoryImpl get() {
    // The Context is resolved only when a repository is requested, and each call returns a new
    // repository.
    return newInstance(contextProvider.get());
  }

  public static ContactsRepositoryImpl_Factory create(Provider<Context> contextProvider) {
    return new ContactsRepositoryImpl_Factory(contextProvider);
  }

  public static ContactsRepositoryImpl newInstance(Context context) {
    return new ContactsRepositoryImpl(context);
  }
}
