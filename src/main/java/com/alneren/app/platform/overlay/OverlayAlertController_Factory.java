/*
 * Builds OverlayAlertController from a Context, an incoming-call alert gate and an SMS alert
 * sender. The three dependencies are held as Providers and are resolved only when get runs. They
 * are read in the same order newInstance takes them, then handed to the constructor.
 */
package com.alneren.app.platform.overlay;

import android.content.Context;

import com.alneren.app.platform.sms.AlertSmsSender;
import com.alneren.app.platform.telephony.IncomingCallAlertGate;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OverlayAlertController_Factory implements Factory<OverlayAlertController> {
  private final Provider<Context> contextProvider;

  private final Provider<IncomingCallAlertGate> alertGateProvider;

  private final Provider<AlertSmsSender> smsSenderProvider;

  public OverlayAlertController_Factory(Provider<Context> contextProvider,
      Provider<IncomingCallAlertGate> alertGateProvider,
      Provider<AlertSmsSender> smsSenderProvider) {
    this.contextProvider = contextProvider;
    this.alertGateProvider = alertGateProvider;
    this.smsSenderProvider = smsSenderProvider;
  }

  @Override
  public OverlayAlertController get() {
    // Whatever the gate and SMS sender Providers return on this call is used. The factory keeps no
    // instance between calls.
    return newInstance(contextProvider.get(), alertGateProvider.get(), smsSenderProvider.get());
  }

  public static OverlayAlertController_Factory create(Provider<Context> contextProvider,
      Provider<IncomingCallAlertGate> alertGateProvider,
      Provider<AlertSmsSender> smsSenderProvider) {
    return new OverlayAlertController_Factory(contextProvider, alertGateProvider, smsSenderProvider);
  }

  public static OverlayAlertController newInstance(Context context, IncomingCallAlertGate alertGate,
      AlertSmsSender smsSender) {
    return new OverlayAlertController(context, alertGate, smsSender);
  }
}
