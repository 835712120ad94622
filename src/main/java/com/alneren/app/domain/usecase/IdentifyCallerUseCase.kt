/*
 * Classifies an incoming number in priority order. A null or blank number is Withheld, a registry
 * match is Verified, a contacts name is Known, and anything else is Unknown. Because the registry
 * is checked first, its display name wins over a contact's.
 */
package com.alneren.app.domain.usecase

import com.alneren.app.domain.caller.TrustedCallerRegistry
import com.alneren.app.domain.model.CallerLookup
import com.alneren.app.domain.model.PhoneNumber
import com.alneren.app.domain.repository.ContactsRepository
import javax.inject.Inject

class IdentifyCallerUseCase @Inject constructor(
    private val contactsRepository: ContactsRepository,
    private val trustedCallers: TrustedCallerRegistry,
) {
    suspend operator fun invoke(rawNumber: String?): CallerLookup {
        if (rawNumber.isNullOrBlank()) {
            return CallerLookup.Withheld
        }
        // Trimmed once here, so both lookups and the returned result use the same text.
        val number = PhoneNumber(rawNumber.trim())

        trustedCallers.lookup(number.raw)?.let { entry ->
            return CallerLookup.Verified(displayName = entry.displayName, displayNumber = entry.displayNumber)
        }

        contactsRepository.findDisplayName(number)?.let { name ->
            return CallerLookup.Known(displayName = name, phoneNumber = number)
        }

        return CallerLookup.Unknown(phoneNumber = number)
    }
}
