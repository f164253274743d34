// Stand-in for AndroidX core's first-strong text direction algorithm (package-private there, so not
// reachable): only the members this code calls. checkRtl answers 1 for right to left, 0 for left
// to right and 2 when no strong character is found.
package app.text;

public final class TextDirectionAlgorithm {
    public static final TextDirectionAlgorithm ALGORITHM = new TextDirectionAlgorithm();

    private TextDirectionAlgorithm() {
    }

    public int checkRtl(CharSequence text, int length) {
        for (int i = 0; i < length; ) {
            int cp = Character.codePointAt(text, i);
            i += Character.charCount(cp);
            // Embedding and override marks count as weak here; AndroidX's first-strong check
            // treats them as strong.
            switch (Character.getDirectionality(cp)) {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                    return 0;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    return 1;
                default:
                    break;
            }
        }
        return 2;
    }
}
