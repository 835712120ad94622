package com.alneren.app.domain.model

/**
 * The result of identifying an incoming caller.
 */
sealed interface CallerLookup {
    /** A contact of the user's: passes with no alert. */
    data class Known(val displayName: String, val phoneNumber: PhoneNumber) : CallerLookup

    /** A number found nowhere. */
    data class Unknown(val phoneNumber: PhoneNumber) : CallerLookup

    /** A number from the trusted-caller registry. */
    data class Verified(val displayName: String, val displayNumber: String) : CallerLookup

    /** No number was given. */
    data object Withheld : CallerLookup
}
