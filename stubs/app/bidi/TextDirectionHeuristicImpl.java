// Stand-in for AndroidX core's TextDirectionHeuristicImpl (package-private there, so not
// reachable): only the members this code calls. Without an algorithm, or when the algorithm finds
// no strong character, the default direction given at construction is the answer.
package app.bidi;

import app.text.TextDirectionAlgorithm;

public final class TextDirectionHeuristicImpl {
    public final TextDirectionAlgorithm algorithm;
    public final boolean defaultIsRtl;

    public TextDirectionHeuristicImpl(TextDirectionAlgorithm algorithm, boolean defaultIsRtl) {
        this.algorithm = algorithm;
        this.defaultIsRtl = defaultIsRtl;
    }

    public boolean isRtl(int length, CharSequence text) {
        // This stub always reads the text from index 0; AndroidX's isRtl also takes a start offset
        // and checks the range as start plus count.
        if (text == null || length < 0 || text.length() < length) {
            throw new IllegalArgumentException();
        }
        if (algorithm == null) {
            return defaultIsRtl;
        }
        switch (algorithm.checkRtl(text, length)) {
            case 0:
                return false;
            case 1:
                return true;
            default:
                return defaultIsRtl;
        }
    }
}
