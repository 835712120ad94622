/*
 * Matches a raw number against entries keyed by its last national digits, so separators and a
 * leading country code do not change the key.
 */
package com.alneren.app.domain.caller

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Known callers keyed by the last national digits of their number.
 */
@Singleton
class TrustedCallerRegistry @Inject constructor() {

    data class Entry(
        val displayName: String,
        val displayNumber: String,
    )

    private val byNationalNumber: Map<String, Entry> = emptyMap()

    fun lookup(rawNumber: String): Entry? {
        val key = nationalNumber(rawNumber)
        if (key.isBlank()) return null
        return byNationalNumber[key]
    }

    private fun nationalNumber(raw: String): String {
        val digits = raw.filter { it.isDigit() }
        // Example: "+12 345 678 901" keeps the digits 12345678901 and takes the last nine,
        // 345678901; shorter inputs are used whole.
        return if (digits.length >= NATIONAL_DIGITS) digits.takeLast(NATIONAL_DIGITS) else digits
    }

    private companion object {
        const val NATIONAL_DIGITS = 9
    }
}
