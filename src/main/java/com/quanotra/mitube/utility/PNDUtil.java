/*
 * Static helpers for rounding numbers and for formatting times.
 */
package com.quanotra.mitube.utility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PNDUtil {

    /** Rounds half up to scale decimals, whatever decimal separator the locale uses. */
    public static double getConvertDoubleWithDecimalDotScale(double value, int scale) {
        // BigDecimal.valueOf uses the double's shortest decimal text, so 2.675 at scale 2 rounds
        // to 2.68.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static String getConvertTimeLongToString(String pattern, long timeMillis) {
        // A new formatter is made on each call and formats in the default locale and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }
}
