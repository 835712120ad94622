/*
 * Inline wrapper over a phone string, kept exactly as given without normalizing.
 */
package com.alneren.app.domain.model

@JvmInline
value class PhoneNumber(val raw: String) {
    fun isBlank(): Boolean = raw.isBlank()
}
