/*
 * Receives phone-state broadcasts, injects itself from the application's graph on each delivery,
 * and passes answered or finished calls to the shared notifier's dismiss.
 */
package com.alneren.app.platform.telephony

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import com.alneren.app.AlneRenApplication
import com.alneren.app.platform.notification.UnknownCallerNotifier
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Ends the alert once the call is answered (OFFHOOK) or over (IDLE); RINGING changes nothing.
 */
@AndroidEntryPoint
class IncomingCallReceiver : BroadcastReceiver() {

    @Inject lateinit var notifier: UnknownCallerNotifier

    override fun onReceive(context: Context, intent: Intent) {
        (context.applicationContext as AlneRenApplication).inject(this)
        when (intent.getStringExtra(TelephonyManager.EXTRA_STATE)) {
            TelephonyManager.EXTRA_STATE_OFFHOOK,
            TelephonyManager.EXTRA_STATE_IDLE -> notifier.dismiss()
        }
    }
}
