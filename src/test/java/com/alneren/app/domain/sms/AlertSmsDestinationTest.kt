/*
 * Checks AlertSmsDestination.normalize on sample inputs. Spaces, brackets and dashes drop out and
 * a plus survives only at the start. A misplaced or doubled plus, the shorter "+48 600 700", blank
 * input and null all give null.
 */
package com.alneren.app.domain.sms

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AlertSmsDestinationTest {

    @Test
    fun keepsDigitsAndALeadingPlusAndRejectsTheRest() {
        assertEquals("+44123456789", AlertSmsDestination.normalize(" +44 (123) 456-789 "))
        assertEquals("600700800", AlertSmsDestination.normalize("600 700 800"))
        assertNull(AlertSmsDestination.normalize("48+600700800"))
        assertNull(AlertSmsDestination.normalize("++48600700800"))
        assertNull(AlertSmsDestination.normalize("+48 600 700"))
        assertNull(AlertSmsDestination.normalize("   "))
        assertNull(AlertSmsDestination.normalize(null))
    }
}
