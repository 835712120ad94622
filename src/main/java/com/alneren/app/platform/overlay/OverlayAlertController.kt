/*
 * Builds an alert window from the overlay layout, fills in its texts and buttons, and adds it
 * through the WindowManager as a full-screen window over other apps. At most one window is kept in
 * shownView: a new alert replaces the old one. The close and SMS buttons acknowledge, which
 * signals the shared alert gate and then removes the window. dismiss removes the window without
 * signalling. onMain sends every entry point to the main thread.
 */
package com.alneren.app.platform.overlay

import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.alneren.app.R
import com.alneren.app.platform.sms.AlertSmsSender
import com.alneren.app.platform.telephony.IncomingCallAlertGate
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Shows the caller alert as a full-screen window over other apps until it is closed or
 * [dismiss] is called. All window work runs on the main thread.
 */
@Singleton
class OverlayAlertController @Inject constructor(
    @ApplicationContext private val context: Context,
    private val alertGate: IncomingCallAlertGate,
    private val smsSender: AlertSmsSender,
) {
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Read and written only on the main thread, through onMain or the click listeners. It is null
     * whenever no alert is on screen.
     */
    private var shownView: View? = null

    fun showUntilDismissed(
        title: String,
        message: String,
        number: String,
        country: String?,
        theme: OverlayTheme,
        unknownCallerNumber: String?,
        allowSendSms: Boolean,
    ) = onMain {
        // Removes any earlier alert first, so a second call replaces the window instead of
        // stacking a second one.
        removeShownView()
        val root = LayoutInflater.from(context).inflate(R.layout.overlay_alert, null) as ViewGroup
        // Index 0 puts the particles behind every view from the layout, because earlier children
        // draw first.
        root.addView(FloatingParticlesView(context, theme = theme), 0)
        val triangle = ViewCompat.requireViewById<ViewGroup>(root, R.id.overlay_triangle)
        if (theme == OverlayTheme.WARNING) {
            triangle.addView(NeonTriangleView(context))
        } else {
            triangle.visibility = View.GONE
        }
        ViewCompat.requireViewById<TextView>(root, R.id.overlay_title).text = title
        ViewCompat.requireViewById<TextView>(root, R.id.overlay_message).text = message
        ViewCompat.requireViewById<TextView>(root, R.id.overlay_number).text = number
        ViewCompat.requireViewById<TextView>(root, R.id.overlay_country).apply {
            text = country
            // A null country hides the row entirely instead of leaving an empty line.
            visibility = if (country == null) View.GONE else View.VISIBLE
        }
        ViewCompat.requireViewById<View>(root, R.id.overlay_close).setOnClickListener { acknowledge() }
        ViewCompat.requireViewById<View>(root, R.id.overlay_send_sms).apply {
            visibility = if (allowSendSms) View.VISIBLE else View.GONE
            setOnClickListener {
                // The number may be null or rejected by AlertSmsSender, and then nothing is sent.
                // The alert is acknowledged either way.
                smsSender.send(unknownCallerNumber)
                acknowledge()
            }
        }
        // Full-screen overlay window, which needs the draw-over-other-apps permission. The flags
        // let it appear over the lock screen and wake the display.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
            PixelFormat.TRANSLUCENT,
        )
        windowManager.addView(root, params)
        shownView = root
    }

    /**
     * Unlike acknowledge, this leaves the alert gate unsignalled.
     */
    fun dismiss() = onMain { removeShownView() }

    private fun acknowledge() {
        alertGate.signalDismiss()
        removeShownView()
    }

    private fun removeShownView() {
        // Removes nothing when no view is shown, so repeated calls do no harm.
        shownView?.let(windowManager::removeView)
        shownView = null
    }

    private fun onMain(block: () -> Unit) {
        // On the main thread the block runs at once, so the window exists when showUntilDismissed
        // returns. From any other thread it is only posted.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }
}
