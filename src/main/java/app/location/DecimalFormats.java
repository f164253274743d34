/*
 * Shared formatters with root-locale symbols, so the separator is always a dot: one pads to
 * exactly six decimals, the other keeps at most two.
 */
package app.location;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class DecimalFormats {
    public static final DecimalFormat sixDecimalFormat = new DecimalFormat(".000000", DecimalFormatSymbols.getInstance(Locale.ROOT));
    public static final DecimalFormat twoDigitFormat = new DecimalFormat(".##",  DecimalFormatSymbols.getInstance(Locale.ROOT) );
    static {
        // Truncates instead of rounding, so 1.239 formats as 1.23.
        twoDigitFormat.setRoundingMode(RoundingMode.DOWN);
    }
}
