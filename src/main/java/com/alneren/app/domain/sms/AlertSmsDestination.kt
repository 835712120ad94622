/*
 * Reduces an alert SMS destination to its digits, with at most one '+', which must come first. It
 * returns null for empty input or for fewer than nine digits.
 */
package com.alneren.app.domain.sms

object AlertSmsDestination {
    fun normalize(raw: String?): String? {
        val trimmed = raw?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val filtered = trimmed.filter { it.isDigit() || it == '+' }
        if (filtered.count { it == '+' } > 1) return null
        if (filtered.indexOf('+') > 0) return null
        val digitCount = filtered.count { it.isDigit() }
        if (digitCount < 9) return null
        return filtered
    }
}
