// Stand-in for a string-building helper of a merged library (not the real class): only the member
// TimedDiskCache calls, which appends the last value and the closing character and returns the text.
package app.text;

public final class TextFormat {
    private TextFormat() {
    }

    /** Appends the number and the separator and returns the text (AppLog.arrayToString). */
    public static String build(int value, String separator, StringBuilder sb) {
        sb.append(value);
        sb.append(separator);
        return sb.toString();
    }

    public static String finish(StringBuilder sb, String value, char close) {
        sb.append(value);
        sb.append(close);
        return sb.toString();
    }
}
