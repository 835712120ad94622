package com.alneren.app.platform.sms

import android.content.Context
import android.telephony.SmsManager
import com.alneren.app.R
import com.alneren.app.domain.sms.AlertSmsDestination
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Sends the alert SMS to an unknown caller.
 */
class AlertSmsSender @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /** Sends nothing when [AlertSmsDestination.normalize] rejects the number. */
    fun send(rawNumber: String?) {
        val destination = AlertSmsDestination.normalize(rawNumber) ?: return
        val smsManager = context.getSystemService(SmsManager::class.java) ?: return
        smsManager.sendTextMessage(destination, null, context.getString(R.string.alert_sms_text), null, null)
    }
}
