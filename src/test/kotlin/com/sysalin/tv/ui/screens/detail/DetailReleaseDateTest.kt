/*
 * Switches the default Locale and checks formatReleaseDate. An ISO date, with or without a time
 * part, comes out in the locale's long form. An unparsable string gives an empty result.
 */
package com.sysalin.tv.ui.screens.detail

import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DetailReleaseDateTest {
    /**
     * Captured at construction and restored after each test, since the default Locale is
     * process-wide.
     */
    private val saved = Locale.getDefault()

    @After
    fun restore() = Locale.setDefault(saved)

    @Test
    fun releaseDatesReadInTheDeviceLocaleAndBadOnesAreBlank() {
        Locale.setDefault(Locale.US)
        assertEquals("March 5, 2024", formatReleaseDate("2024-03-05T00:00:00.000Z"))
        Locale.setDefault(Locale.GERMANY)
        assertEquals("5. März 2024", formatReleaseDate("2024-03-05"))
        assertEquals("", formatReleaseDate("soon"))
    }
}
