/*
 * Sets two fields on an already created UnknownCallScreeningService: the caller-identification use
 * case and the unknown-caller notifier. injectMembers resolves each Provider and writes its field
 * through the matching static method. Those static methods can also be called alone to set one
 * field with a chosen object.
 */
package com.alneren.app.platform.telephony;

import com.alneren.app.domain.usecase.IdentifyCallerUseCase;
import com.alneren.app.platform.notification.UnknownCallerNotifier;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UnknownCallScreeningService_MembersInjector implements MembersInjector<UnknownCallScreeningService> {
  private final Provider<IdentifyCallerUseCase> identifyCallerProvider;

  private final Provider<UnknownCallerNotifier> notifierProvider;

  public UnknownCallScreeningService_MembersInjector(
      Provider<IdentifyCallerUseCase> identifyCallerProvider,
      Provider<UnknownCallerNotifier> notifierProvider) {
    this.identifyCallerProvider = identifyCallerProvider;
    this.notifierProvider = notifierProvider;
  }

  public static MembersInjector<UnknownCallScreeningService> create(
      Provider<IdentifyCallerUseCase> identifyCallerProvider,
      Provider<UnknownCallerNotifier> notifierProvider) {
    return new UnknownCallScreeningService_MembersInjector(identifyCallerProvider, notifierProvider);
  }

  @Override
  public void injectMembers(UnknownCallScreeningService instance) {
    // identifyCaller is written before notifier. Both are set only after the service exists, so
    // code that runs before injectMembers cannot rely on either field.
    injectIdentifyCaller(instance, identifyCallerProvider.get());
    injectNotifier(instance, notifierProvider.get());
  }

  public static void injectIdentifyCaller(UnknownCallScreeningService instance,
      IdentifyCallerUseCase identifyCaller) {
    instance.identifyCaller = identifyCaller;
  }

  public static void injectNotifier(UnknownCallScreeningService instance,
      UnknownCallerNotifier notifier) {
    // This is a direct assignment that replaces any earlier value, null included, and it requires
    // the field to be non-private.
    instance.notifier = notifier;
  }
}
