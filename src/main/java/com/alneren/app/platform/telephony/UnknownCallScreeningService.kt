/*
 * Screens each call the system hands to this service: calls that are not incoming are allowed at
 * once, and incoming numbers are looked up through the injected use case. Every lookup result
 * except Known raises an alert through the notifier before the call is allowed, and no path here
 * rejects or silences a call.
 */
package com.alneren.app.platform.telephony

import android.telecom.Call
import android.telecom.CallScreeningService

import com.alneren.app.AlneRenApplication
import com.alneren.app.domain.model.CallerLookup
import com.alneren.app.domain.usecase.IdentifyCallerUseCase
import com.alneren.app.platform.notification.UnknownCallerNotifier

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * System call screening hook (requires user to grant this app the call-screening role).
 * Responsibilities:
 *   1. Allow every call (never block).
 *   2. Surface a visual alert via [UnknownCallerNotifier] for incoming callers that aren't known.
 */
@AndroidEntryPoint
class UnknownCallScreeningService : CallScreeningService() {

    @Inject lateinit var identifyCaller: IdentifyCallerUseCase
    @Inject lateinit var notifier: UnknownCallerNotifier

    /**
     * The lateinit fields are filled by the application's inject call after super.onCreate, so
     * onScreenCall relies on onCreate having run first.
     */
    override fun onCreate() {
        super.onCreate()
        (application as AlneRenApplication).inject(this)
    }

    override fun onScreenCall(callDetails: Call.Details) {
        if (callDetails.callDirection != Call.Details.DIRECTION_INCOMING) {
            allow(callDetails)
            return
        }
        // The handle can be null, in which case a null number goes to the use case unchanged.
        val number = callDetails.handle?.schemeSpecificPart
        // runBlocking holds the thread that called onScreenCall until the lookup returns, so the
        // response is only sent after the result is known.
        val lookup = runBlocking(Dispatchers.IO) { identifyCaller(number) }

        when (lookup) {
            is CallerLookup.Known -> allow(callDetails)
            is CallerLookup.Verified,
            is CallerLookup.Unknown,
            CallerLookup.Withheld -> {
                notifier.showAlert(lookup)
                allow(callDetails)
            }
        }
    }

    /**
     * A CallResponse built with no setters leaves disallow, reject and silence unset, so the call
     * proceeds as normal.
     */
    private fun allow(details: Call.Details) {
        respondToCall(details, CallResponse.Builder().build())
    }
}
