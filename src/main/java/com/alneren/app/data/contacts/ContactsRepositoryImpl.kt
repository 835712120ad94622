/*
 * Resolves a phone number to a contact display name through the platform contacts provider,
 * running on the IO dispatcher. It returns null without querying when READ_CONTACTS is not granted
 * or the number is blank. It also returns null when the query throws.
 */
package com.alneren.app.data.contacts

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import androidx.core.content.ContextCompat
import com.alneren.app.domain.model.PhoneNumber
import com.alneren.app.domain.repository.ContactsRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class ContactsRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
) : ContactsRepository {

    override suspend fun findDisplayName(number: PhoneNumber): String? = withContext(Dispatchers.IO) {
        if (!hasContactsPermission()) return@withContext null
        if (number.isBlank()) return@withContext null

        // The raw number is URI-encoded so that characters such as '+' or '#' stay inside one path
        // segment of the filter URI.
        val uri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(number.raw),
        )
        val projection = arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME)
        runCatching {
            // Only the first matching row is read, and `use` closes the cursor; a null cursor
            // gives null.
            context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        }.getOrNull()
    }

    private fun hasContactsPermission(): Boolean =
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_CONTACTS,
        ) == PackageManager.PERMISSION_GRANTED
}
