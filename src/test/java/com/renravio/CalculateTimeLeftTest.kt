/*
 * Checks calculateTimeLeft against a time one day ahead, a time one minute past, and inputs that
 * are missing or do not parse. The test expects every bad input to count as expired rather than
 * throw.
 */
package com.renravio

import com.renravio.ui.components.calculateTimeLeft
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CalculateTimeLeftTest {
    private fun at(t: LocalDateTime) = t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

    @Test
    fun aheadCountsDownPastMissingAndMalformedAreExpired() {
        // The target is 1 day, 2 hours, 3 minutes and 30 seconds ahead. The extra 30 seconds keep
        // the minutes at 03 while the test runs, and each part is zero-padded to two digits.
        val ahead = calculateTimeLeft(at(LocalDateTime.now().plusDays(1).plusHours(2).plusMinutes(3).plusSeconds(30)))
        assertFalse(ahead.isExpired)
        assertEquals(listOf("01", "02", "03"), listOf(ahead.days, ahead.hours, ahead.minutes))

        assertTrue(calculateTimeLeft(at(LocalDateTime.now().minusMinutes(1))).isExpired)
        // The inputs are null, an empty string, a blank string, an impossible month and day, a
        // word, and the ISO form with a T. The pattern does not accept any of them.
        for (bad in listOf(null, "", " ", "2024-13-45 99:00:00", "tomorrow", "2030-01-01T10:00:00")) {
            assertTrue("$bad", calculateTimeLeft(bad).isExpired)
        }
    }
}
