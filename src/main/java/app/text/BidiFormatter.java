/*
 * Wraps text in Unicode direction marks and embeddings so it displays correctly inside a paragraph
 * of the given base direction. unicodeWrap finds the text's overall direction with the
 * first-strong heuristic. It adds a mark before the text when its start could join with preceding
 * context, surrounds the text with an embedding when its direction differs from the context, and
 * adds a mark after it when its end could join with following text. getEntryDirection and
 * getExitDirection scan the text forward and backward through DirectionalityScanner, tracking
 * explicit embedding and override codes. Two shared instances cover left-to-right and
 * right-to-left contexts.
 */
package app.text;

import app.bidi.TextDirectionHeuristicImpl;

import android.text.SpannableStringBuilder;

public final class BidiFormatter {

    /**
     * These are the left-to-right mark U+200E and the right-to-left mark U+200F.
     */
    public static final String lrmString;
    public static final String rlmString;
    public static final BidiFormatter ltrInstance;
    public static final BidiFormatter rtlInstance;

    static {
        lrmString = Character.toString('\u200e');
        rlmString = Character.toString('\u200f');
        ltrInstance = new BidiFormatter(false);
        rtlInstance = new BidiFormatter(true);
    }

    public final boolean isRtlContext;

    public BidiFormatter(boolean isRtlContext) {
        this.isRtlContext = isRtlContext;
    }

    /**
     * Direction at the start of the text: 1 for RTL, -1 for LTR, 0 if it cannot be determined.
     */
    public static int getEntryDirection(CharSequence str) {
        DirectionalityScanner directionalityScanner = new DirectionalityScanner(str);
        directionalityScanner.index = 0;
        // firstNonEmptyEmbeddingLevel records the depth of the first non-ignorable character met
        // inside an embedding. embeddingLevelDirection holds the direction of the most recent
        // embedding code, and a PDF resets it to 0.
        int firstNonEmptyEmbeddingLevel = 0;
        int embeddingLevelDirection = 0;
        int embeddingLevel = 0;
        while (true) {
            int index = directionalityScanner.index;
            // The scan stops at the end of the text or once a character has been recorded inside
            // an embedding.
            if (index >= directionalityScanner.length || firstNonEmptyEmbeddingLevel != 0) {
                break;
            }
            CharSequence charSequence = directionalityScanner.text;

            byte dt;
            char charAt = charSequence.charAt(index);
            directionalityScanner.currentChar = charAt;
            // A surrogate pair is decoded as one code point and advances the index by its char
            // count. Chars below 1792 are looked up in the scanner's charTypes table, and all
            // others go through Character.getDirectionality.
            if (Character.isHighSurrogate(charAt)) {
                int codePointAt = Character.codePointAt(charSequence, directionalityScanner.index);
                directionalityScanner.index = Character.charCount(codePointAt) + directionalityScanner.index;
                dt = Character.getDirectionality(codePointAt);
            } else {
                int nextIndex = directionalityScanner.index + 1;
                directionalityScanner.index = nextIndex;
                char currentChar = directionalityScanner.currentChar;
                if (currentChar < 1792) {
                    dt = DirectionalityScanner.charTypes[currentChar];
                } else {
                    dt = Character.getDirectionality(currentChar);
                }
            }
            // The types match java.lang.Character's constants: 0 is LEFT_TO_RIGHT, 1 and 2 are the
            // right-to-left types, 9 is boundary neutral, 14 to 17 are LRE, LRO, RLE and RLO, and
            // 18 is PDF. A strong character at level 0 decides the answer at once.
            if (dt != 0) {
                if (dt == 1 || dt == 2) {
                    if (embeddingLevel == 0) {
                        return 1;
                    }
                } else if (dt == 9) {
                    continue;
                } else {
                    switch (dt) {
                        case 14:
                        case 15:
                            embeddingLevel++;
                            embeddingLevelDirection = -1;
                            continue;
                        case 16:
                        case 17:
                            embeddingLevel++;
                            embeddingLevelDirection = 1;
                            continue;
                        case 18:
                            embeddingLevel--;
                            embeddingLevelDirection = 0;
                            continue;
                        default:
                            break;
                    }
                }
            } else if (embeddingLevel == 0) {
                return -1;
            }
            // This is reached for any other character, or for a strong one inside an embedding. At
            // level 0 it stores 0 and scanning goes on. Example: LRE followed by 'a' raises the
            // level to 1, 'a' then records 1, the loop ends, and -1 is returned below.
            firstNonEmptyEmbeddingLevel = embeddingLevel;
        }
        if (firstNonEmptyEmbeddingLevel == 0) {
            return 0;
        }
        // A non-zero value means the recorded character followed an opening code directly, which
        // gives the answer. After a PDF the value is 0, so the opener has to be found by walking
        // back.
        if (embeddingLevelDirection != 0) {
            return embeddingLevelDirection;
        }
        // Walk back to find the embedding that opened the first non-empty level
        while (directionalityScanner.index > 0) {
            switch (directionalityScanner.previousType()) {
                case 14:
                case 15:
                    // Walking backward, a PDF raises the level and an opener lowers it, so the
                    // opener met while the level equals the recorded depth is the right one.
                    // Example: LRE RLE PDF 'a' records depth 1; going back, the PDF raises the
                    // level to 2, the RLE drops it to 1, and the LRE matches and gives -1.
                    if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
                        return -1;
                    }
                    embeddingLevel--;
                    break;
                case 16:
                case 17:
                    if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
                        return 1;
                    }
                    embeddingLevel--;
                    break;
                case 18:
                    embeddingLevel++;
                    break;
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * Direction at the end of the text: 1 for RTL, -1 for LTR, 0 if it cannot be determined.
     */
    public static int getExitDirection(CharSequence charSequence) {
        // The scan runs backward from the end, and a strong character at level 0 answers
        // immediately.
        DirectionalityScanner directionalityScanner = new DirectionalityScanner(charSequence);
        directionalityScanner.index = directionalityScanner.length;
        int embeddingLevel = 0;
        // lastNonEmptyEmbeddingLevel is the depth of the last non-ignorable character, and an
        // opener reached at that depth supplies the answer. Example: 'a' RLE 'b' PDF read
        // backward: the PDF raises the level to 1, 'b' records 1, and the RLE matches, giving 1.
        int lastNonEmptyEmbeddingLevel = 0;
        while (directionalityScanner.index > 0) {
            switch (directionalityScanner.previousType()) {
                case 0:
                    if (embeddingLevel == 0) {
                        return -1;
                    }
                    if (lastNonEmptyEmbeddingLevel == 0) {
                        lastNonEmptyEmbeddingLevel = embeddingLevel;
                    }
                    break;
                case 1:
                case 2:
                    if (embeddingLevel == 0) {
                        return 1;
                    }
                    if (lastNonEmptyEmbeddingLevel == 0) {
                        lastNonEmptyEmbeddingLevel = embeddingLevel;
                    }
                    break;
                case 9:
                    // Boundary neutrals are skipped without recording a level.
                    break;
                case 14:
                case 15:
                    if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
                        return -1;
                    }
                    embeddingLevel--;
                    break;
                case 16:
                case 17:
                    if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
                        return 1;
                    }
                    embeddingLevel--;
                    break;
                case 18:
                    embeddingLevel++;
                    break;
                default:
                    if (lastNonEmptyEmbeddingLevel == 0) {
                        lastNonEmptyEmbeddingLevel = embeddingLevel;
                    }
                    break;
            }
        }
        return 0;
    }

    public final SpannableStringBuilder unicodeWrap(CharSequence charSequence) {
        // The overall direction comes from the first-strong heuristic, which defaults to LTR.
        TextDirectionHeuristicImpl heuristic = TextDirectionHeuristics.FIRST_STRONG_LTR_HEURISTIC;
        if (charSequence == null) {
            return null;
        }
        boolean isRtl = heuristic.isRtl(charSequence.length(), charSequence);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        boolean startIsRtl = (isRtl ? TextDirectionHeuristics.ANY_RTL_HEURISTIC : TextDirectionHeuristics.ANY_LTR_HEURISTIC).isRtl(charSequence.length(), charSequence);
        // Example: in an LTR context, text that begins with a right-to-left letter has entry
        // direction 1, so an LRM is prepended. The RTL context mirrors this with an RLM.
        if (!this.isRtlContext && (startIsRtl || getEntryDirection(charSequence) == 1)) {
            spannableStringBuilder.append((CharSequence) lrmString);
        } else if (this.isRtlContext && (!startIsRtl || getEntryDirection(charSequence) == -1)) {
            spannableStringBuilder.append((CharSequence) rlmString);
        }
        // When the text's direction differs from the context, it is wrapped in RLE (8235, U+202B)
        // or LRE (8234, U+202A) and closed with PDF (8236, U+202C).
        if (isRtl != this.isRtlContext) {
            spannableStringBuilder.append(isRtl ? (char) 8235 : (char) 8234);
            spannableStringBuilder.append(charSequence);
            spannableStringBuilder.append((char) 8236);
        } else {
            spannableStringBuilder.append(charSequence);
        }
        boolean endIsRtl = (isRtl ? TextDirectionHeuristics.ANY_RTL_HEURISTIC : TextDirectionHeuristics.ANY_LTR_HEURISTIC).isRtl(charSequence.length(), charSequence);
        // The trailing mark is based on the exit direction, so neutral characters that follow the
        // text keep the context's direction.
        if (!this.isRtlContext && (endIsRtl || getExitDirection(charSequence) == 1)) {
            spannableStringBuilder.append((CharSequence) lrmString);
        } else if (this.isRtlContext && (!endIsRtl || getExitDirection(charSequence) == -1)) {
            spannableStringBuilder.append((CharSequence) rlmString);
        }
        return spannableStringBuilder;
    }
}
