/*
 * Assembles UnknownCallerNotifier from a Context, an overlay alert controller, an incoming-call
 * alert gate and a voice announcer. Each dependency sits behind its own Provider, and get reads
 * all four at call time, in constructor order, before calling newInstance. newInstance can also be
 * called with ready objects, bypassing the Providers.
 */
package com.alneren.app.platform.notification;

import android.content.Context;

import com.alneren.app.platform.overlay.OverlayAlertController;
import com.alneren.app.platform.telephony.IncomingCallAlertGate;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UnknownCallerNotifier_Factory implements Factory<UnknownCallerNotifier> {
  private final Provider<Context> contextProvider;

  private final Provider<OverlayAlertController> overlayProvider;

  private final Provider<IncomingCallAlertGate> alertGateProvider;

  private final Provider<VoiceAnnouncer> voiceAnnouncerProvider;

  public UnknownCallerNotifier_Factory(Provider<Context> contextProvider,
      Provider<OverlayAlertController> overlayProvider,
      Provider<IncomingCallAlertGate> alertGateProvider,
      Provider<VoiceAnnouncer> voiceAnnouncerProvider) {
    this.contextProvider = contextProvider;
    this.overlayProvider = overlayProvider;
    this.alertGateProvider = alertGateProvider;
    this.voiceAnnouncerProvider = voiceAnnouncerProvider;
  }

  @Override
  public UnknownCallerNotifier get() {
    // Providers are read left to right, so the Context is resolved first and the voice announcer
    // last. Each call builds a new notifier rather than reusing one.
    return newInstance(contextProvider.get(), overlayProvider.get(), alertGateProvider.get(), voiceAnnouncerProvider.get());
  }

  public static UnknownCallerNotifier_Factory create(Provider<Context> contextProvider,
      Provider<OverlayAlertController> overlayProvider,
      Provider<IncomingCallAlertGate> alertGateProvider,
      Provider<VoiceAnnouncer> voiceAnnouncerProvider) {
    return new UnknownCallerNotifier_Factory(contextProvider, overlayProvider, alertGateProvider, voiceAnnouncerProvider);
  }

  /**
   * Arguments pass straight to the constructor unchecked, so a null here reaches
   * UnknownCallerNotifier as is.
   */
  public static UnknownCallerNotifier newInstance(Context context, OverlayAlertController overlay,
      IncomingCallAlertGate alertGate, VoiceAnnouncer voiceAnnouncer) {
    return new UnknownCallerNotifier(context, overlay, alertGate, voiceAnnouncer);
  }
}
