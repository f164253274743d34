// Stand-in for AndroidX core's BidiFormatter directionality estimator (private there, so not
// reachable): only the members BidiFormatter calls, a cursor over the text and a table of the
// directionality of the first 1792 chars.
package app.text;

public final class DirectionalityScanner {
    public static final byte[] charTypes = new byte[1792];

    static {
        for (int i = 0; i < charTypes.length; i++) {
            charTypes[i] = Character.getDirectionality(i);
        }
    }

    public final CharSequence text;
    public final int length;
    public int index;
    public char currentChar;

    public DirectionalityScanner(CharSequence text) {
        this.text = text;
        this.length = text.length();
    }

    /** Steps back over one char, or one code point ending in a low surrogate, and returns its type. */
    public byte previousType() {
        currentChar = text.charAt(index - 1);
        if (Character.isLowSurrogate(currentChar)) {
            int cp = Character.codePointBefore(text, index);
            index -= Character.charCount(cp);
            return Character.getDirectionality(cp);
        }
        index--;
        // No markup is skipped here, unlike BidiFormatter's estimator, which steps over HTML tags
        // and entities when the text is HTML.
        return currentChar < charTypes.length ? charTypes[currentChar] : Character.getDirectionality(currentChar);
    }
}
