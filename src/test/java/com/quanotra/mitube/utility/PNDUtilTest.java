/*
 * Checks PNDUtil's rounding and time formatting while the default locale and time zone are
 * changed, putting the defaults back after each test. Without a Robolectric runner these are plain
 * JUnit tests.
 */
package com.quanotra.mitube.utility;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;
import java.util.TimeZone;

public class PNDUtilTest {

    /**
     * Captured when the instance is made; JUnit makes one per test, so each test restores what it
     * saw at start.
     */
    private final Locale locale = Locale.getDefault();
    private final TimeZone timeZone = TimeZone.getDefault();

    @After
    public void restore() {
        Locale.setDefault(locale);
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void roundsToScaleWithDecimalDotInAnyLocale() {
        // German uses a decimal comma, so the expected strings show the dot is kept regardless of
        // locale.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("25.03413", String.valueOf(PNDUtil.getConvertDoubleWithDecimalDotScale(25.034125, 5)));
        // 1.45 is held as a double slightly below 1.45, yet the expected 1.5 shows rounding
        // follows the decimal digits.
        assertEquals(1.5, PNDUtil.getConvertDoubleWithDecimalDotScale(1.45, 1), 0);
        assertEquals(16.1, PNDUtil.getConvertDoubleWithDecimalDotScale(16.093, 1), 0);
    }

    @Test
    public void formatsTimes() {
        // UTC makes the expected text independent of the host's time zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("2021-03-04 05:06", PNDUtil.getConvertTimeLongToString("yyyy-MM-dd HH:mm", 1614834360000L));
    }
}
