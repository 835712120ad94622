/*
 * Plays a bundled raw audio clip as the caller alert and holds transient audio focus that lets
 * other audio duck while it plays. playAlert first releases any earlier player and skips playback
 * when the ringer is silenced or set to vibrate. Otherwise it requests focus, then builds,
 * prepares and starts a player, and on any failure it releases the player and gives focus back.
 * stop and shutdown release both the player and the focus.
 */
package com.alneren.app.platform.notification

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import com.alneren.app.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Manages the audible alert played when an unknown caller is detected.
 *
 * **Thread safety**: [playAlert] and [stop] run under a shared lock; without it a
 * concurrent `playAlert()` could set [mediaPlayer] to non-null after a `stop()` that
 * saw null, leaving the MediaPlayer running. The lock keeps the stop→abandonFocus
 * sequence atomic with respect to a concurrent start.
 *
 * **Audio settings**: [AudioAttributes] USAGE_NOTIFICATION_RINGTONE + CONTENT_TYPE_SPEECH.
 *
 * Audio focus is only held while the alert is playing; it is abandoned in [stop].
 */
@Singleton
class VoiceAnnouncer @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    private val lock = Any()
    /**
     * Set only in playAlert and cleared only in releaseLocked, and both run under lock.
     */
    @Volatile private var mediaPlayer: MediaPlayer? = null
    private var focusRequest: AudioFocusRequest? = null
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    private val audioAttributes = AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
        .build()

    fun playAlert(): Unit = synchronized(lock) {
        // Releasing first means a repeated call restarts the clip instead of leaving an earlier
        // player running with no reference to it.
        releaseLocked()
        // No focus has been requested yet at this point, so returning early here leaves nothing to
        // undo.
        if (isPhoneMuted()) return
        requestFocus()
        val player = createAlertPlayer()
        if (player == null) {
            abandonFocus()
            return
        }
        mediaPlayer = player
        // A failed start releases the player that was just assigned and returns focus, which
        // leaves the same state as a muted call.
        runCatching { player.start() }
            .onFailure {
                releaseLocked()
                abandonFocus()
            }
    }

    fun stop() = synchronized(lock) {
        releaseLocked()
        abandonFocus()
    }

    fun shutdown() = stop()

    private fun isPhoneMuted(): Boolean {
        val audio = audioManager ?: return false
        // A silent or vibrate ringer mode, zero ring volume or a muted ring stream all count as
        // muted; without an AudioManager the alert still plays.
        return audio.ringerMode != AudioManager.RINGER_MODE_NORMAL ||
            audio.getStreamVolume(AudioManager.STREAM_RING) <= 0 ||
            audio.isStreamMute(AudioManager.STREAM_RING)
    }

    private fun createAlertPlayer(): MediaPlayer? {
        // Each attempt builds a fresh player, and a throw anywhere in setup or prepare discards it
        // and tries again, so there are at most two attempts before this returns null.
        repeat(MAX_PREPARE_ATTEMPTS) {
            val player = runCatching {
                MediaPlayer().apply {
                    setAudioAttributes(audioAttributes)
                    // Returning true marks the error as handled, so the completion listener is not
                    // called; the player is stopped but stays assigned until releaseLocked runs.
                    setOnErrorListener { mp, _, _ ->
                        mp.stop()
                        true
                    }
                    setOnCompletionListener { mp -> mp.stop() }
                    context.resources.openRawResourceFd(R.raw.unknown_caller_alert).use { afd ->
                        setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                    }
                    prepare()
                }
            }.getOrNull()
            if (player != null) return player
        }
        return null
    }

    private fun requestFocus() {
        val audio = audioManager ?: return
        runCatching {
            // API 26 and later need an AudioFocusRequest object, which is stored for abandonFocus,
            // while older releases use the deprecated stream-based call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val request = AudioFocusRequest
                    .Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                    .setAudioAttributes(audioAttributes)
                    .build()
                focusRequest = request
                audio.requestAudioFocus(request)
            } else {
                @Suppress("DEPRECATION")
                audio.requestAudioFocus(
                    null,
                    AudioManager.STREAM_RING,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK,
                )
            }
        }
    }

    private fun abandonFocus() {
        val audio = audioManager ?: return
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                focusRequest?.let(audio::abandonAudioFocusRequest)
                focusRequest = null
            } else {
                @Suppress("DEPRECATION")
                audio.abandonAudioFocus(null)
            }
        }
    }

    private fun releaseLocked() {
        mediaPlayer?.let { player ->
            runCatching {
                // Each teardown step is wrapped on its own, so a throw from stop or reset still
                // lets release run.
                if (player.isPlaying) player.stop()
            }
            runCatching { player.reset() }
            runCatching { player.release() }
        }
        mediaPlayer = null
    }

    private companion object {
        const val MAX_PREPARE_ATTEMPTS = 2
    }
}
