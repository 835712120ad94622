package com.alneren.app

import android.Manifest
import android.app.role.RoleManager
import android.content.Context
import android.media.AudioManager
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

val app: AlneRenApplication get() = ApplicationProvider.getApplicationContext()

fun grantEverything() {
    shadowOf(app).grantPermissions(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.SEND_SMS,
    )
    ShadowSettings.setCanDrawOverlays(true)
    shadowOf(app.getSystemService(RoleManager::class.java)).addHeldRole(RoleManager.ROLE_CALL_SCREENING)
}

/** The alert window the app has added over other apps, if any. */
fun shownOverlay(): View? =
    Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        .views.lastOrNull { it.findViewById<View>(R.id.overlay_title) != null }

fun View.textOf(id: Int): String = findViewById<TextView>(id)!!.text.toString()

fun View.shows(id: Int): Boolean = findViewById<View>(id)!!.visibility == View.VISIBLE

/**
 * Turns the ring volume up (Robolectric starts it at zero) and, as Robolectric decodes no media,
 * gives every data source a one-second clip; returns the players made from then on.
 */
fun recordPlayers(): List<ShadowMediaPlayer> {
    (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).setStreamVolume(AudioManager.STREAM_RING, 5, 0)
    val players = mutableListOf<ShadowMediaPlayer>()
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
    return players
}
