/*
 * Fills the notifier field of an existing IncomingCallReceiver rather than constructing one.
 * injectMembers resolves the UnknownCallerNotifier Provider and passes the result to
 * injectNotifier, which writes the field directly.
 */
package com.alneren.app.platform.telephony;

import com.alneren.app.platform.notification.UnknownCallerNotifier;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IncomingCallReceiver_MembersInjector implements MembersInjector<IncomingCallReceiver> {
  private final Provider<UnknownCallerNotifier> notifierProvider;

  public IncomingCallReceiver_MembersInjector(Provider<UnknownCallerNotifier> notifierProvider) {
    this.notifierProvider = notifierProvider;
  }

  public static MembersInjector<IncomingCallReceiver> create(
      Provider<UnknownCallerNotifier> notifierProvider) {
    return new IncomingCallReceiver_MembersInjector(notifierProvider);
  }

  @Override
  public void injectMembers(IncomingCallReceiver instance) {
    injectNotifier(instance, notifierProvider.get());
  }

  public static void injectNotifier(IncomingCallReceiver instance,
      UnknownCallerNotifier notifier) {
    // This is a plain field write, so notifier must not be private. A null argument is stored as
    // is.
    instance.notifier = notifier;
  }
}
