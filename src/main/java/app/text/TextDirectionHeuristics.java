/*
 * Holds four shared TextDirectionHeuristicImpl instances built once in the static initializer. The
 * two ANY_ instances get no algorithm, while the two FIRST_STRONG_ instances share
 * TextDirectionAlgorithm.ALGORITHM. In each pair the boolean is false for the LTR variant and true
 * for the RTL one.
 */
package app.text;

import app.bidi.TextDirectionHeuristicImpl;

public abstract class TextDirectionHeuristics {
    public static final TextDirectionHeuristicImpl ANY_LTR_HEURISTIC;
    public static final TextDirectionHeuristicImpl ANY_RTL_HEURISTIC;
    public static final TextDirectionHeuristicImpl FIRST_STRONG_LTR_HEURISTIC;
    public static final TextDirectionHeuristicImpl FIRST_STRONG_RTL_HEURISTIC;

    static {
        ANY_LTR_HEURISTIC = new TextDirectionHeuristicImpl(null, false);
        ANY_RTL_HEURISTIC = new TextDirectionHeuristicImpl(null, true);
        TextDirectionAlgorithm textDirectionAlgorithm = TextDirectionAlgorithm.ALGORITHM;
        FIRST_STRONG_LTR_HEURISTIC = new TextDirectionHeuristicImpl(textDirectionAlgorithm, false);
        FIRST_STRONG_RTL_HEURISTIC = new TextDirectionHeuristicImpl(textDirectionAlgorithm, true);
    }
}
