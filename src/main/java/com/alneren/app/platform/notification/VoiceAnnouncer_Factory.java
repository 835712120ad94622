/*
 * Produces VoiceAnnouncer objects that need only an Android Context. get resolves the Context
 * Provider on each call and hands it to newInstance, which invokes the constructor.
 */
package com.alneren.app.platform.notification;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VoiceAnnouncer_Factory implements Factory<VoiceAnnouncer> {
  private final Provider<Context> contextProvider;

  public VoiceAnnouncer_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public VoiceAnnouncer get() {
    return newInstance(contextProvider.get());
  }

  public static VoiceAnnouncer_Factory create(Provider<Context> contextProvider) {
    return new VoiceAnnouncer_Factory(contextProvider);
  }

  public static VoiceAnnouncer newInstance(Context context) {
    // A new announcer is made for each call.
    return new VoiceAnnouncer(context);
  }
}
