// Stand-in for a string helper of the gms ads internals (not the real library): the concatenation
// and argument-check helpers the app's merged code calls, written from those callers.
package com.google.android.gms.internal.ads;

import java.util.List;

public final class Np {
    private Np() {
    }

    /** The error thrown for a list that still holds entries at lastIndex. */
    public static IllegalStateException e(int lastIndex, Object list) {
        return new IllegalStateException(new StringBuilder("unexpected entry at ").append(lastIndex)
                .append(" in ").append(list).toString());
    }

    /** prefix followed by the number, e.g. g(3, "WidgetStation_") gives "WidgetStation_3". */
    public static String g(int value, String prefix) {
        return new StringBuilder().append(prefix).append(value).toString();
    }

    public static String i(String first, String second) {
        return new StringBuilder().append(first).append(second).toString();
    }

    public static String j(String first, String second, String third) {
        return new StringBuilder().append(first).append(second).append(third).toString();
    }

    /** Appends both texts to builder and returns the whole text. */
    public static String k(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /** Appends the list's entries to builder, separated by separator, and returns the whole text. */
    public static String l(StringBuilder builder, List list, char separator) {
        if (list != null) {
            for (int index = 0; index < list.size(); index++) {
                if (index > 0) builder.append(separator);
                builder.append(list.get(index));
            }
        }
        return builder.toString();
    }

    public static StringBuilder m(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder n(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    /** Refuses a value of 0 (unset) for the named argument. */
    public static void r(int value, String name) {
        if (value == 0) {
            throw new NullPointerException(new StringBuilder("Null ").append(name).toString());
        }
    }
}
