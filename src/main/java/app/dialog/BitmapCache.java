/*
 * Caches decoded bitmaps and drawables per resource id and draws either one into a rectangle on a
 * Canvas, optionally tinted. drawResource looks up the drawable first and falls back to a decoded
 * bitmap only when none is returned. A nonzero color tints drawables through a tint list and
 * bitmaps through a color-matrix filter kept in a static cache shared by all instances. Both maps,
 * decodeOptions and tempRect are public fields that must be assigned before use; otherwise the
 * calls log the failure and return null or draw nothing.
 */
package app.dialog;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

public final class BitmapCache {

    /**
     * Keyed by the Integer resource id. The Drawable instances are handed out shared, so callers
     * get the same object for the same id.
     */
    public TreeMap drawables = null;
    public TreeMap bitmaps = null;
    /**
     * Maps an int color to the ColorMatrixColorFilter built from createColorMatrix. It is static,
     * so every cache shares it, and clear never empties it.
     */
    public static final TreeMap colorFilterCache = new TreeMap();

    /**
     * Returns the cached bitmap for the id, or decodes and stores it. Returns null when decoding
     * yields nothing or anything throws, so callers must handle null.
     */
    public final Bitmap getBitmap(Resources r, int resourceId) {
        int size = 0;

        try {
            size = bitmaps.size();

            // Once more than 200 bitmaps are held, clear recycles and drops every bitmap and
            // drawable, so Bitmap objects returned earlier must not be drawn afterwards.
            if (size > 200) {
                clear();
            }
            Bitmap ret = (Bitmap) bitmaps.get(resourceId);

            if (ret == null) {
                if (bitmaps.size() > 1000) {
                    AppLog.traceError("BitmapCash", "Overflow BitmapCash !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", null);
                    bitmaps.clear();
                }
                // inScaled false decodes at the resource's stored pixel size instead of scaling to
                // the screen density.
                decodeOptions.inScaled = false;
                ret = BitmapFactory.decodeResource(r, resourceId, decodeOptions);

                // A failed decode is not stored, so the same id is decoded again on the next call.
                if (ret == null) {
                    return null;
                }
                bitmaps.put(resourceId, ret);
            }
            return ret;
        } catch (Throwable ex) {
            AppLog.traceError("BitmapCash", "getBitmapValue ", ex);
        }
        return null;
    }

    /**
     * Same lookup as getBitmap, but for drawables loaded through Resources.getDrawable without a
     * theme. A null Resources yields null rather than an exception.
     */
    public final Drawable getDrawable(Resources r, int resourceId) {
        int size = 0;

        try {
            size = drawables.size();

            // Going past 200 drawables calls clear, which also recycles every cached bitmap.
            if (size > 200) {
                clear();
            }
            Drawable ret = (Drawable) drawables.get(resourceId);

            if (ret == null) {
                if (drawables.size() > 1000) {
                    AppLog.traceError("BitmapCash", "Overflow BitmapCash !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", null);
                    drawables.clear();
                }
                ret = r == null ? null : r.getDrawable(resourceId, null);

                if (ret == null) {
                    return null;
                }
                drawables.put(resourceId, ret);
            }
            return ret;
        } catch (Throwable ex) {
            AppLog.traceError("BitmapCash", "getBitmapValue ", ex);
        }
        return null;
    }

    /**
     * Builds the 20-entry, 4x5 row-major array that ColorMatrix expects. Each output channel row
     * holds multipliers for R, G, B and A, followed by an offset.
     */
    public static float[] createColorMatrix(int color) {
        // white only brightens; other colors tint a grayscale version of the image

        float[] array = new float[20];
        // Both opaque white and white with all alpha bits zero select the brightening branch.
        if ((color == Color.WHITE) || (color == 0xFFFFFF)) {
            float brightness = 100;
            // A = 1 + 100/60 ≈ 2.67, so every color channel is multiplied by about 2.67 (the
            // filter clamps at 255) while alpha is kept.
            float A = 1 + ((float) (brightness) / 60);
            array[0] = A;
            array[1] = 0;
            array[2] = 0;
            array[3] = 0;
            array[4] = 0;

            array[5] = 0;
            array[6] = A;
            array[7] = 0;
            array[8] = 0;
            array[9] = 0;

            array[10] = 0;
            array[11] = 0;
            array[12] = A;
            array[13] = 0;
            array[14] = 0;

            array[15] = 0;
            array[16] = 0;
            array[17] = 0;
            array[18] = 1;
            array[19] = 0;
        } else {
            float brightness = 100;
            // A is 2 here, so LumR = 3 * R, and after dividing by 255 and then by 3 each row
            // weight is R/255. Example: pure red (255,0,0) gives a red row of 1,1,1 and zero green
            // and blue rows. Each output pixel then has red = r+g+b clamped to 255, and green and
            // blue of 0.
            float A = 1 + ((float) (brightness) / 100);

            float R = Color.red(color);
            float G = Color.green(color);
            float B = Color.blue(color);

            float LumR = A * R + R;
            float LumG = A * G + G;
            float LumB = A * B + B;
            R = LumR < 0 ? 0 : LumR;
            G = LumG < 0 ? 0 : LumG;
            B = LumB < 0 ? 0 : LumB;
            R = R / 255;
            G = G / 255;
            B = B / 255;

            array[0] = array[1] = array[2] = R / 3;
            array[3] = 0;
            array[4] = 0;

            array[5] = array[6] = array[7] = G / 3;
            array[8] = 0;
            array[9] = 0;

            array[10] = array[11] = array[12] = B / 3;
            array[13] = 0;
            array[14] = 0;

            array[15] = 0;
            array[16] = 0;
            array[17] = 0;
            array[18] = 1;
            array[19] = 0;
        }
        return array;
    }

    /**
     * Replaces the top byte of the color with the low 8 bits of alpha. Example:
     * withAlpha(0xFF112233, 0x80) gives 0x80112233, and alpha 0x180 gives the same result.
     */
    public static int withAlpha(int originalColor, int alpha) {
        int alphaValueShifted = (alpha << 24) & 0xFF000000;
        int colorWithoutAlpha = (originalColor & 0x00FFFFFF);
        return colorWithoutAlpha | alphaValueShifted;
    }

    /**
     * getBitmap writes inScaled into it on every decode, so it has to be assigned before the first
     * getBitmap call.
     */
    public BitmapFactory.Options decodeOptions;
    /**
     * A scratch rectangle reused by every drawResource call. rPosition is copied into it rather
     * than modified.
     */
    public Rect tempRect;

    /**
     * Draws the resource stretched to fill rPosition. Color 0 means no tint, so a fully
     * transparent black tint cannot be requested. Errors are logged and nothing is drawn.
     */
    public final void drawResource(Resources r, int resourceId, Canvas canvas, Rect rPosition, Paint paint, int color) {
        Rect rec = tempRect;

        try {
            Drawable drawable = getDrawable(r, resourceId);
            // Bitmap decoding is skipped when the id resolves to a drawable, so this call never
            // caches one resource in both maps.
            Bitmap bitmap = (drawable != null) ? null : getBitmap(r, resourceId);
            rec.set(rPosition);
            if (drawable != null) {
                drawable.setBounds(rec);
                // The tint goes onto a cached, shared drawable. It is removed right after drawing
                // so other users of the same instance stay untinted.
                if (color != 0)
                    drawable.setTintList(AppUtils.getColorStateList(color));
                drawable.draw(canvas);
                if (color != 0)
                    drawable.setTintList(null);
            } else if (bitmap != null) {
                if (color != 0) {
                    ColorMatrixColorFilter cf = null;
                    try {
                        if (color != 0) {
                            // Filters are cached per color, so each distinct tint's matrix is
                            // built only once. If building throws, cf stays null and the bitmap is
                            // drawn with no filter.
                            cf = (ColorMatrixColorFilter) colorFilterCache.get(color);
                            if (cf == null) {
                                float[] array = createColorMatrix(color);
                                cf = new ColorMatrixColorFilter(array);
                                colorFilterCache.put(color, cf);
                            }
                        }
                    } catch (Throwable ex) {
                    }
                    paint.setColorFilter(cf);
                }

                try {
                    // Bilinear filtering smooths the bitmap when it is scaled to the target
                    // rectangle.
                    paint.setFilterBitmap(true);
                    canvas.drawBitmap(bitmap, null, rec, paint);
                } catch (Throwable ex) {
                    AppLog.traceError("BitmapCash", "DrawBitmapValue ", ex);
                }
                // The filter is reset to null, not restored to any earlier one, so a Paint passed
                // in with its own color filter loses it.
                if (color != 0) {
                    paint.setColorFilter(null);
                }
            }
        } catch (Throwable ex) {
            AppLog.traceError("BitmapCash", "DrawBitmapProportion ", ex);
        }
    }

    /**
     * Recycles every cached bitmap before dropping the map entries, which frees their pixel memory
     * at once; drawables are only dropped. Each step has its own try, so a failure in one still
     * lets the others run.
     */
    public final void clear() {
        TreeMap bitmaps = this.bitmaps;
        try {
            drawables.clear();
        } catch (Throwable ex) {
            AppLog.traceError("BitmapCash", "BitmapCash::clear", ex);
        }
        try {
            // With no bitmaps there is nothing to recycle, so the method ends here once the
            // drawables are cleared.
            if (bitmaps.size() == 0) return;

            AppLog.trace("BitmapCash", "BitmapCash will clear " + bitmaps.size());
            Collection list = bitmaps.values();
            Iterator it = list.iterator();
            for (; it.hasNext(); ) {
                Bitmap b = (Bitmap) it.next();
                if (b != null) b.recycle();
            }
        } catch (Throwable ex) {
            AppLog.traceError("BitmapCash", "BitmapCash::clear::recycle", ex);
        }
        try {
            bitmaps.clear();
        } catch (Throwable ex) {
            AppLog.traceError("BitmapCash", "BitmapCash::clear", ex);
        }
    }
}
