/*
 * Stateless text helpers on a caller's Canvas and Paint: fitTextSize and prepare choose a text
 * size for a box, measureWidth measures, and drawCentered and drawCenteredText place one line.
 * drawCentered and prepare change the paint for later draws, while fitTextSize and
 * drawCenteredText restore what they touch. kind is stored but no method reads it.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

/**
 * Text drawer for the station icons: writes one line of text centred between two x positions.
 */
public final class ContentPair {
    public final int kind;

    public ContentPair(int kind) {
        this.kind = kind;
    }

    /**
     * Draws text horizontally centred between left and right with its baseline at y. Empty text
     * draws nothing. The paint's alignment is set to CENTER for the call.
     */
    public final void drawCentered(Canvas canvas, Paint paint, String text, int left, int right, int y) {
        if (canvas == null || paint == null || TextUtils.isEmpty(text)) {
            return;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        // CENTER alignment draws the text around x, so x is the midpoint: left 10 and right 50
        // give 30.
        canvas.drawText(text, (left + right) / 2f, y, paint);
    }

    /** Width in whole pixels of text in the paint's current size; 0 for empty text. */
    public final int measureWidth(Paint paint, String text) {
        if (paint == null || TextUtils.isEmpty(text)) {
            return 0;
        }
        // Rounded up so the width is never narrower than the drawn text: 42.1 px gives 43.
        return (int) Math.ceil(paint.measureText(text));
    }

    /**
     * Largest text size (at most maxHeight) at which text fits maxWidth. The paint is left as it
     * was; 0 when there is no room.
     */
    public final int fitTextSize(String text, Paint paint, int maxWidth, int maxHeight) {
        if (paint == null || maxWidth <= 0 || maxHeight <= 0) {
            return 0;
        }
        float old = paint.getTextSize();
        // The text is measured at maxHeight and, if too wide, the size is scaled by
        // maxWidth/width, since width grows in proportion to size. Example: maxHeight 40, width
        // 200 at that size, maxWidth 100 gives 40 * 100 / 200 = 20.
        float size = maxHeight;
        paint.setTextSize(size);
        float width = TextUtils.isEmpty(text) ? 0f : paint.measureText(text);
        paint.setTextSize(old);
        if (width > maxWidth) {
            size = size * maxWidth / width;
        }
        // At least 1 whenever the box has room, so a very long text still gets a positive size;
        // empty text gets maxHeight.
        return Math.max(1, (int) size);
    }

    /** Sets the paint's text size so that text fits maxWidth x maxHeight. */
    public final void prepare(String text, Paint paint, int maxWidth, int maxHeight) {
        int size = fitTextSize(text, paint, maxWidth, maxHeight);
        // A 0 result, from a null paint or no room, leaves the paint untouched, which also avoids
        // calling setTextSize on a null paint.
        if (size > 0) {
            paint.setTextSize(size);
        }
    }

    /**
     * Draws text centred between left and right, vertically centred on y. textWidth and textHeight
     * are its size in the paint's current text size; scale enlarges or shrinks it, and shrink makes
     * it narrower when it would not fit between left and right. The paint is left as it was.
     */
    public final void drawCenteredText(Canvas canvas, Paint paint, String text, long left, long right, long y,
                                       float scale, int textWidth, float textHeight, boolean shrink) {
        if (canvas == null || paint == null || TextUtils.isEmpty(text) || scale <= 0f) {
            return;
        }
        float oldSize = paint.getTextSize();
        Paint.Align oldAlign = paint.getTextAlign();
        float factor = scale;
        long room = right - left;
        // Shrinking applies only when the scaled width exceeds a positive room, which also
        // guarantees textWidth is above zero for the division. Example: textWidth 100, scale 1.5,
        // room 120: 150 > 120, so factor becomes 1.2 and the text fills the room exactly.
        if (shrink && room > 0 && textWidth * factor > room) {
            factor = (float) room / textWidth;
        }
        paint.setTextSize(oldSize * factor);
        paint.setTextAlign(Paint.Align.LEFT);
        // With LEFT alignment x is the left edge, offset by half the spare room; the baseline lies
        // half the scaled height below y, so text of height textHeight is centred on y.
        canvas.drawText(text, left + (room - textWidth * factor) / 2f, y + textHeight * factor / 2f, paint);
        paint.setTextSize(oldSize);
        paint.setTextAlign(oldAlign);
    }
}
