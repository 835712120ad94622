/*
 * Drives the real screening service, built by Robolectric, with call details from
 * CallDetailsBuilder. Every permission and the role are granted, a fake contacts provider answers
 * lookups, and media players are recorded. Each test reads the service's answer from
 * ShadowCallScreeningService. It then checks the alert window in the WindowManager shadow, the SMS
 * shadow, audio focus and the players. Every screened call here is allowed; only the overlay and
 * the voice differ by case.
 */
package com.alneren.app.platform.telephony

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.telecom.Call
import android.telecom.CallScreeningService.CallResponse
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alneren.app.R
import com.alneren.app.app
import com.alneren.app.grantEverything
import com.alneren.app.platform.overlay.FloatingParticlesView
import com.alneren.app.platform.overlay.NeonTriangleView
import com.alneren.app.recordPlayers
import com.alneren.app.shownOverlay
import com.alneren.app.shows
import com.alneren.app.textOf
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.shadows.ShadowCallScreeningService
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowMediaPlayer

/** Screening, the alert overlay, its SMS button, the voice and the call-state receiver. */
@RunWith(AndroidJUnit4::class)
class UnknownCallScreeningServiceTest {

    /** Stands in for the phone's contacts: one contact, and a record of the numbers looked up. */
    class Contacts : ContentProvider() {
        /**
         * Every number the service looks up, in order. This lets a test prove that outgoing calls
         * are never looked up.
         */
        val lookups = mutableListOf<String>()
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            // The looked-up number is the URI's last path segment. An empty cursor means no
            // contact. The one-value row fits only a one-column projection, because MatrixCursor
            // throws on any other column count.
            val number = uri.lastPathSegment!!
            lookups += number
            return MatrixCursor(projection).apply { if (number == CONTACT_NUMBER) addRow(arrayOf("Anna")) }
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private val contacts = Contacts()
    /**
     * JUnit creates a new test instance per test, so each test screens with its own freshly
     * created service.
     */
    private val service = Robolectric.buildService(UnknownCallScreeningService::class.java).create().get()
    private val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private lateinit var players: List<ShadowMediaPlayer>

    @Before
    fun setUp() {
        // Frames wait for the clock, so the overlay's endless animations never hold up the looper.
        ShadowChoreographer.setPaused(true)
        grantEverything()
        // Routes content-resolver queries under the contacts authority to the fake provider above.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, contacts)
        // Also sets a nonzero ring volume, so the voice can play in these tests.
        players = recordPlayers()
    }

    /**
     * A null number builds details with no handle at all, the withheld case.
     */
    private fun call(number: String?, direction: Int = Call.Details.DIRECTION_INCOMING) =
        CallDetailsBuilder.newBuilder().setCallDirection(direction)
            .apply { if (number != null) setHandle(Uri.fromParts("tel", number, null)) }
            .build()

    /** Screens a call as the system does and returns the service's answer. */
    private fun screen(number: String?, direction: Int = Call.Details.DIRECTION_INCOMING): CallResponse {
        service.onScreenCall(call(number, direction))
        // The answer is read straight after onScreenCall on this thread, so the service must
        // already have responded when that call returns.
        return lastResponse()
    }

    private fun lastResponse() =
        Shadow.extract<ShadowCallScreeningService>(service).lastRespondToCallInput.get().callResponse

    /**
     * All three flags false means the call rings through untouched.
     */
    private fun assertAllowed(response: CallResponse) {
        assertFalse(response.disallowCall)
        assertFalse(response.rejectCall)
        assertFalse(response.silenceCall)
    }

    private fun broadcastCallState(state: String) {
        // Sent as the system sends it: to manifest receivers too.
        val intent = Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
        app.sendBroadcast(intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND))
        // A few frames pass, so the overlay's pending layout no longer holds back the delivery.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    @Test
    fun unknownIncomingNumberGetsWarningOverlayWithCountryAndVoiceAndIsAllowed() {
        // An unknown incoming number gives the warning theme. The particles sit at child 0, the
        // triangle appears, and "Niemcy" is the expected country text. The SMS button shows,
        // exactly one player has started, and audio focus was requested.
        assertAllowed(screen("+49 30 12345678"))

        val overlay = shownOverlay()!!
        assertTrue((overlay as ViewGroup).getChildAt(0) is FloatingParticlesView)
        assertTrue(overlay.findViewById<ViewGroup>(R.id.overlay_triangle)!!.getChildAt(0) is NeonTriangleView)
        assertEquals(app.getString(R.string.alert_title_unknown), overlay.textOf(R.id.overlay_title))
        assertEquals("+49 30 12345678", overlay.textOf(R.id.overlay_number))
        assertEquals("Niemcy", overlay.textOf(R.id.overlay_country))
        assertTrue(overlay.shows(R.id.overlay_send_sms))
        // single() fails when no player or more than one player was created.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
        assertNotNull(shadowOf(audio).lastAudioFocusRequest)
    }

    @Test
    fun contactsPassSilentlyOutgoingCallsAreNotLookedUpWithheldAndUnparsableNumbersAreShown() {
        assertAllowed(screen(CONTACT_NUMBER))
        assertNull(shownOverlay())

        assertAllowed(screen("+48 600 700 800", Call.Details.DIRECTION_OUTGOING))
        // The contact's lookup reached the provider exactly as dialled, spaces included, and the
        // outgoing call added nothing.
        assertEquals(listOf(CONTACT_NUMBER), contacts.lookups)
        assertNull(shownOverlay())

        // A withheld call shows the placeholder number with neither the SMS button nor a country
        // row.
        assertAllowed(screen(null))
        var overlay = shownOverlay()!!
        assertEquals(app.getString(R.string.alert_title_withheld), overlay.textOf(R.id.overlay_title))
        assertEquals(app.getString(R.string.unknown_number_placeholder), overlay.textOf(R.id.overlay_number))
        assertFalse(overlay.shows(R.id.overlay_send_sms))
        assertFalse(overlay.shows(R.id.overlay_country))

        // "#31#" is shown as given, with no country row.
        screen("#31#")
        overlay = shownOverlay()!!
        assertEquals("#31#", overlay.textOf(R.id.overlay_number))
        assertFalse(overlay.shows(R.id.overlay_country))
    }

    @Test
    fun closeButtonOpensTheGateAndRemovesTheWindow() {
        // onScreenCall waits on the alert gate while the overlay is up, so it runs on its own
        // thread. The window is posted to the main looper, which is idled until it appears.
        val screening = thread { service.onScreenCall(call("+48 600 700 800")) }
        while (shownOverlay() == null) shadowOf(Looper.getMainLooper()).idle()

        shownOverlay()!!.findViewById<View>(R.id.overlay_close)!!.performClick()

        // The gate's own timeout is 2.5 s: an earlier answer means the button opened it.
        screening.join(IncomingCallAlertGate.SCREENING_GATE_TIMEOUT_MS / 2)
        assertFalse(screening.isAlive)
        assertAllowed(lastResponse())
        assertNull(shownOverlay())
    }

    @Test
    fun mutedRingerPlaysNothing() {
        // In vibrate mode the overlay still appears, but no player is created and no audio focus
        // is requested.
        audio.ringerMode = AudioManager.RINGER_MODE_VIBRATE
        screen("+48 600 700 800")

        assertNotNull(shownOverlay())
        assertTrue(players.isEmpty())
        assertNull(shadowOf(audio).lastAudioFocusRequest)
    }

    @Test
    fun smsButtonTextsTheNormalizedNumberAndSendsNothingToARejectedOne() {
        val sms = shadowOf(app.getSystemService(SmsManager::class.java))
        // "12345" is rejected by normalize, so the click sends no SMS, although it still closes
        // the alert.
        screen("12345")
        shownOverlay()!!.findViewById<View>(R.id.overlay_send_sms)!!.performClick()
        assertNull(sms.lastSentTextMessageParams)

        // Brackets, dashes and spaces are stripped: "+48 (600) 700-800" is sent to "+48600700800".
        screen("+48 (600) 700-800")
        shownOverlay()!!.findViewById<View>(R.id.overlay_send_sms)!!.performClick()

        assertEquals("+48600700800", sms.lastSentTextMessageParams.destinationAddress)
        assertEquals(app.getString(R.string.alert_sms_text), sms.lastSentTextMessageParams.text)
        // The SMS click also acknowledges, so the window is gone.
        assertNull(shownOverlay())
    }

    @Test
    fun callAnsweredOrEndedClosesTheAlertWhileRingingKeepsIt() {
        screen("+48 600 700 800")

        // RINGING is ignored by the receiver: the window stays and the player keeps playing.
        broadcastCallState(TelephonyManager.EXTRA_STATE_RINGING)
        assertNotNull(shownOverlay())
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)

        // OFFHOOK makes the receiver call dismiss: the window goes, the player ends and audio
        // focus is abandoned.
        broadcastCallState(TelephonyManager.EXTRA_STATE_OFFHOOK)
        assertNull(shownOverlay())
        assertEquals(ShadowMediaPlayer.State.END, players.single().state)
        assertNotNull(shadowOf(audio).lastAbandonedAudioFocusRequest)
    }

    private companion object {
        /**
         * The only number the fake provider answers with a contact.
         */
        const val CONTACT_NUMBER = "+48 601 602 603"
    }
}
