/*
 * Sets up the shared drawing state that subclasses read while they paint: paint, colour, text
 * height, frame and animation progress. drawContent refreshes that state from BsvStorage for
 * widgetID on every call. onDraw, createBitmap and getBitmap all funnel into that one call, so a
 * subclass that overrides drawContent serves the screen, widget bitmaps and shared pictures alike.
 * startAnimation sets a start time. onDraw then keeps scheduling frames until
 * getAnimationMilliProcent reaches 100000, and clears the start time once it does.
 */
package com.galrarel.core;

import app.dialog.BsvStorage;
import app.render.ContentPair;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Base of the drawn air views (circle, graph, indicator). One drawContent serves three targets: the
 * view on screen (onDraw), a widget bitmap (createBitmap) and a shared picture (getBitmap). It
 * prepares the paint, text colour and text height for the widget id, and runs a short grow-in
 * animation after startAnimation.
 */
public class BsvWidgetViewBase extends View {

    /** Length of the grow-in animation. Progress is given in thousandths of a percent (0..100000). */
    public static final long ANIMATION_MILLIS = 1000L;

    /**
     * The key for the colour and text-size settings read in drawContent. Set it before the first
     * draw, or widget 0's settings are used.
     */
    public int widgetID = 0;
    public Paint paint;
    /** Text and line colour of the current draw, from the colour settings of widgetID. */
    public int color = Color.WHITE;
    public int backgroundColor = Color.TRANSPARENT;
    public ContentPair contentPair;
    /** Whole drawing area of the current draw. */
    public final RectF iconFrame = new RectF();
    /** Text size in pixels of the current draw. */
    public float textHeight = 0f;
    /**
     * The size from the last drawContent call, kept so isSmall can answer between draws.
     */
    public float lastWidth = 0f;
    public float lastHeight = 0f;
    /** 0 when no animation runs. */
    public long animationStart = 0L;

    public BsvWidgetViewBase(Context context) {
        super(context);
    }

    public BsvWidgetViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BsvWidgetViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getBsvTag() {
        return "BsvWidgetViewBase";
    }

    public int getWidgetID() {
        return widgetID;
    }

    public void setWidgetID(int widgetID) {
        this.widgetID = widgetID;
    }

    public void setColorBK(int colorBK) {
        if (this.backgroundColor == colorBK) return;
        this.backgroundColor = colorBK;
        invalidate();
    }

    /** Restarts the grow-in animation; the view redraws until it is done. */
    public void startAnimation() {
        animationStart = System.currentTimeMillis();
        invalidate();
    }

    /** Animation progress, 0..100000; 100000 when no animation runs. */
    public int getAnimationMilliProcent() {
        if (animationStart == 0L) return 100000;
        long elapsed = System.currentTimeMillis() - animationStart;
        // Clamps negative elapsed time, which occurs if the wall clock moves back, to the start of
        // the animation.
        if (elapsed < 0L) elapsed = 0L;
        if (elapsed >= ANIMATION_MILLIS) return 100000;
        // Example: 250 ms after start, 250 * 100000 / 1000 = 25000, so a quarter of the way. The
        // long multiply cannot overflow, because elapsed is below 1000 here.
        return (int) (elapsed * 100000L / ANIMATION_MILLIS);
    }

    public boolean isAnimationDone() {
        return getAnimationMilliProcent() >= 100000;
    }

    /** True when the drawing area holds fewer than eight text lines on its shorter side. */
    public boolean isSmall() {
        // Example: with textHeight 30 px the threshold is 240 px, so a 300 x 200 area counts as
        // small.
        return Math.min(lastWidth, lastHeight) < textHeight * 8;
    }

    /** Settings of the widget changed: draw again. */
    public void refreshWidget() {
        invalidate();
    }

    /**
     * Prepares paint, colour, text height and frame for a draw of width x height. Subclasses draw
     * their content after calling this. Returns false when there is nothing to draw on.
     */
    public boolean drawContent(Canvas canvas, float width, float height, Resources res, Context context) {
        if (canvas == null || res == null || context == null || width < 1 || height < 1) return false;
        // The paint is reused across draws. The reset lines after it clear the shader, style,
        // stroke and alignment a subclass may have left from the last draw.
        if (paint == null) paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setTextAlign(Paint.Align.LEFT);
        BsvStorage storage = BsvStorage.getInstance(context);
        color = storage.getColor(context, 3, widgetID);
        int textSize = storage.getTextSize(widgetID);
        // A stored text size of zero or less falls back to 12 sp. The result is converted to
        // pixels with the display's density and font scale.
        textHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize > 0 ? textSize : 12, res.getDisplayMetrics());
        paint.setTextSize(textHeight);
        paint.setColor(color);
        // Made once and then kept for every later draw of this view.
        if (contentPair == null) contentPair = new ContentPair(14);
        iconFrame.set(0, 0, width, height);
        lastWidth = width;
        lastHeight = height;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The false result, for a view with no size yet, is ignored: nothing is drawn, but the
        // animation check below still runs.
        drawContent(canvas, getWidth(), getHeight(), getResources(), getContext());
        // Each frame either ends the animation, by resetting animationStart so progress reads
        // 100000, or asks for the next frame.
        if (animationStart != 0L) {
            if (isAnimationDone()) animationStart = 0L;
            else postInvalidateOnAnimation();
        }
    }

    /**
     * Draws the content, without animation, into a new width x height bitmap over the given
     * background colour (0: transparent). Null when a side is not positive.
     */
    public Bitmap createBitmap(int width, int height, Resources res, int background, Context context) {
        if (width <= 0 || height <= 0) return null;
        // Clearing the start time makes subclasses see full progress in this draw. It also stops
        // any animation running on screen.
        animationStart = 0L;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A fully transparent background is skipped, because the new ARGB_8888 bitmap already
        // starts transparent.
        if (Color.alpha(background) != 0) canvas.drawColor(background);
        drawContent(canvas, width, height, res, context);
        return bitmap;
    }

    /** Picture of the view as shown, over its background colour; null before layout. */
    public Bitmap getBitmap(Context context) {
        // Before layout the width and height are 0, so createBitmap returns null.
        return createBitmap(getWidth(), getHeight(), getResources(), backgroundColor, context);
    }
}
