/*
 * Creates IdentifyCallerUseCase objects from a contacts repository and a trusted-caller registry,
 * each held as a Provider. get resolves both providers on every call and passes them to
 * newInstance, which calls the constructor directly. create and the public constructor are two
 * routes to the same factory.
 */
package com.alneren.app.domain.usecase;

import com.alneren.app.domain.caller.TrustedCallerRegistry;
import com.alneren.app.domain.repository.ContactsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IdentifyCallerUseCase_Factory implements Factory<IdentifyCallerUseCase> {
  private final Provider<ContactsRepository> contactsRepositoryProvider;

  private final Provider<TrustedCallerRegistry> trustedCallersProvider;

  public IdentifyCallerUseCase_Factory(Provider<ContactsRepository> contactsRepositoryProvider,
      Provider<TrustedCallerRegistry> trustedCallersProvider) {
    this.contactsRepositoryProvider = contactsRepositoryProvider;
    this.trustedCallersProvider = trustedCallersProvider;
  }

  @Override
  public IdentifyCallerUseCase get() {
    // The order matches the constructor, repository first and registry second. Since the two
    // Provider types differ, swapping them in create would fail to compile.
    return newInstance(contactsRepositoryProvider.get(), trustedCallersProvider.get());
  }

  public static IdentifyCallerUseCase_Factory create(
      Provider<ContactsRepository> contactsRepositoryProvider,
      Provider<TrustedCallerRegistry> trustedCallersProvider) {
    return new IdentifyCallerUseCase_Factory(contactsRepositoryProvider, trustedCallersProvider);
  }

  public static IdentifyCallerUseCase newInstance(ContactsRepository contactsRepository,
      TrustedCallerRegistry trustedCallers) {
    return new IdentifyCallerUseCase(contactsRepository, trustedCallers);
  }
}
