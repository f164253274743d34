/*
 * TextView that draws its text rotated a quarter turn counterclockwise and centered in the view.
 * When the text is longer than the view's height, it is shortened and ends with a two-dot leader.
 * onDraw replaces the normal text drawing entirely and reuses one Rect for every measurement.
 */
package com.galrarel.core;

import app.dialog.AppLog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

public class BsvVerticalTextView extends androidx.appcompat.widget.AppCompatTextView {

    /**
     * Shared scratch rectangle; each getTextBounds call overwrites it.
     */
    public final Rect textBounds = new Rect();

    public BsvVerticalTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }


    private String getTextForDraw() {
        CharSequence text = getText();
        return text == null ? null : text.toString();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        try {
            final int width = getWidth();
            final int height = getHeight();

            String text = getTextForDraw();
            // Nothing is drawn for empty text or when either dimension is 10 px or less.
            if (text == null || text.isEmpty() || width <= 10 || height <= 10) {
                return;
            }

            String textClipped = text;

            final Paint textPaint = getPaint();
            textPaint.setColor(getCurrentTextColor());

            Rect textBounds = this.textBounds;
            int textWidthC;
            if (TextUtils.isEmpty(textClipped)) {
                textWidthC = 0;
            } else {
                textPaint.getTextBounds(textClipped, 0, textClipped.length(), textBounds);
                textWidthC = textBounds.width();
            }


            // drop trailing characters and append an ellipsis until the text fits the height
            while (textWidthC >= height && !TextUtils.isEmpty(text)) {
                // The text is compared with the height because after the rotation it runs along
                // the view's height. For example, "Temperature" that is too wide becomes
                // "Temperatur" plus the leader, then "Temperatu" plus the leader, and is measured
                // again each time until it fits.
                text = text.substring(0, text.length() - 1);
                textClipped = text + "\u2025";
                if (TextUtils.isEmpty(textClipped)) {
                    textWidthC = 0;
                } else {
                    textPaint.getTextBounds(textClipped, 0, textClipped.length(), textBounds);
                    textWidthC = textBounds.width();
                }
            }

            int textHeightC = 0;
            if (!TextUtils.isEmpty(textClipped)) {
                // The height comes from measuring "Y" rather than the actual text, so the vertical
                // centering is the same for any string.
                textPaint.getTextBounds("Y", 0, 1, textBounds);
                textHeightC = textBounds.height();
            }

            canvas.save();
            // Rotates -90 degrees about the center. In the rotated frame, x is moved left by half
            // the text width and the baseline down by half the glyph height. Integer division
            // applies; for example, width 41 gives a center of 20.
            canvas.rotate(-90, width / 2, height / 2);
            canvas.drawText(textClipped, width / 2 - textWidthC / 2, height / 2 + textHeightC / 2, textPaint);
            canvas.restore();
        } catch (Throwable e) {
            AppLog.traceError("BsvVerticalTextView", "onDraw", e);
        }


    }


}
