package com.alneren.app.platform.telephony

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Lets one thread wait until the visual alert is dismissed (or the timeout elapses)
 * while another thread signals the dismissal.
 */
@Singleton
class IncomingCallAlertGate @Inject constructor() {

    /**
     * Written by the dismissing thread and read by the waiting one, so changes must be visible
     * across threads.
     */
    @Volatile
    private var waitLatch: CountDownLatch? = null

    fun beginWait() {
        waitLatch = CountDownLatch(1)
    }

    fun signalDismiss() {
        waitLatch?.countDown()
    }

    fun awaitAcknowledgment(timeoutMs: Long = SCREENING_GATE_TIMEOUT_MS) {
        // With no prior beginWait this returns at once.
        val latch = waitLatch ?: return
        // Returns on dismissal or timeout alike; which one happened is not checked.
        latch.await(timeoutMs, TimeUnit.MILLISECONDS)
        waitLatch = null
    }

    fun cancelWait() {
        // Releases any thread still waiting.
        waitLatch?.countDown()
        waitLatch = null
    }

    companion object {
        const val SCREENING_GATE_TIMEOUT_MS = 2500L
    }
}
