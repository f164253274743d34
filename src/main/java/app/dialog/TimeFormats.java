/*
 * Joda-Time formatters: a shared short-date formatter and a cachedFormat slot that starts null,
 * plus a static block that builds pattern formatters when the class loads.
 */
package app.dialog;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public abstract class TimeFormats {

    public static final DateTimeFormatter defaultFormat = DateTimeFormat.shortDate();

    public static DateTimeFormatter cachedFormat = null;

    static {
        // Joda keeps each parsed pattern in its own cache, so later requests for these patterns
        // skip the parsing.
        DateTimeFormat.longDate();
        DateTimeFormat.forPattern("M.d");
        DateTimeFormat.forPattern("H:mm");
        DateTimeFormat.forPattern("h:mm a");
        DateTimeFormat.forPattern("HHmm");
        DateTimeFormat.forPattern("h:mma");
        DateTimeFormat.forPattern("h:mm");
        DateTimeFormat.forPattern("a");
        DateTimeFormat.forPattern("H:00");
        DateTimeFormat.forPattern("H");
        DateTimeFormat.forPattern("ha");
    }
}
