/*
 * Maps a caller lookup to alert text and shows it on an overlay, blocking the calling thread until
 * the alert is acknowledged or dismissed. showAlert arms the incoming-call gate, plays the voice
 * alert for the warning theme, shows the overlay and then waits. dismiss, called from another
 * thread, releases that wait, stops the audio and hides the overlay.
 */
package com.alneren.app.platform.notification

import android.content.Context
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.alneren.app.R
import com.alneren.app.domain.model.CallerLookup
import com.alneren.app.platform.overlay.OverlayAlertController
import com.alneren.app.platform.overlay.OverlayTheme
import com.alneren.app.platform.telephony.IncomingCallAlertGate
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UnknownCallerNotifier @Inject constructor(
    @ApplicationContext private val context: Context,
    private val overlay: OverlayAlertController,
    private val alertGate: IncomingCallAlertGate,
    private val voiceAnnouncer: VoiceAnnouncer,
) {

    fun showAlert(
        lookup: CallerLookup,
        allowSendSms: Boolean = true,
    ) {
        // Known callers map to null, so they return here before the gate is armed, audio plays or
        // any overlay appears.
        val text = alertTextFor(lookup) ?: return
        // Gate is armed before the blocking overlay call so that a concurrent
        // dismiss() can signal the gate and unblock awaitAcknowledgment().
        alertGate.beginWait()
        // Only Unknown and Withheld lookups keep the default warning theme, so Verified callers
        // get a silent overlay.
        if (text.theme == OverlayTheme.WARNING) {
            voiceAnnouncer.playAlert()
        }
        // The raw number and the SMS option go through only for Unknown lookups; for any other
        // lookup the number is null and allowSendSms is false, whatever the argument says.
        overlay.showUntilDismissed(
            title = text.title,
            message = text.message,
            number = text.number,
            country = text.country,
            theme = text.theme,
            unknownCallerNumber = (lookup as? CallerLookup.Unknown)?.phoneNumber?.raw,
            allowSendSms = allowSendSms && lookup is CallerLookup.Unknown,
        )
        // Blocks until the gate is acknowledged or dismissed.
        alertGate.awaitAcknowledgment()
    }

    fun dismiss() {
        // Signal first: unblocks a waiting showAlert thread.
        alertGate.signalDismiss()
        // Stop audio, then hide the window.
        voiceAnnouncer.stop()
        overlay.dismiss()
    }

    private fun alertTextFor(lookup: CallerLookup): CallerAlertText? = when (lookup) {
        is CallerLookup.Unknown -> CallerAlertText(
            title = context.getString(R.string.alert_title_unknown),
            message = context.getString(R.string.alert_message_unknown),
            number = lookup.phoneNumber.raw,
            country = countryNameFor(lookup.phoneNumber.raw),
        )

        CallerLookup.Withheld -> CallerAlertText(
            title = context.getString(R.string.alert_title_withheld),
            message = context.getString(R.string.alert_message_withheld),
            number = context.getString(R.string.unknown_number_placeholder),
        )

        is CallerLookup.Verified -> CallerAlertText(
            title = context.getString(R.string.alert_title_verified),
            message = lookup.displayName,
            number = lookup.displayNumber,
            theme = OverlayTheme.VERIFIED,
        )

        is CallerLookup.Known -> null
    }

    @Suppress("TooGenericExceptionCaught")
    private fun countryNameFor(rawNumber: String): String? = try {
        // Numbers often arrive without a country prefix, so the active Android
        // locale is only a default-region hint.
        val util = PhoneNumberUtil.getInstance()
        // A number without a leading + is read in the default region; a parse failure throws and
        // is caught below, which gives null.
        val region = util.getRegionCodeForNumber(util.parse(rawNumber, defaultRegion()))
            ?: return null
        // Region codes are shown as Polish country names, and a blank display name becomes null
        // rather than an empty country.
        Locale("", region).getDisplayCountry(Locale("pl")).takeIf { it.isNotBlank() }
    } catch (error: Throwable) {
        null
    }

    /**
     * Falls back to PL when the device locale has no country, for example a language-only locale.
     */
    private fun defaultRegion(): String = Locale.getDefault()
        .country
        ?.takeIf { it.isNotBlank() }
        ?.uppercase(Locale.ROOT)
        ?: "PL"
}
