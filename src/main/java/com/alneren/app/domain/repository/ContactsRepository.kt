package com.alneren.app.domain.repository

import com.alneren.app.domain.model.PhoneNumber

interface ContactsRepository {
    /** The display name of the contact with this number, or null when there is none. */
    suspend fun findDisplayName(number: PhoneNumber): String?
}
