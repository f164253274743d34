/*
 * Draws a day's air quality as rings. A radial glow fills the view, then up to six pollutant arcs
 * are stroked from the outside in, each centered on the top with a sweep set by the item's
 * percent. A first pass draws only items of the selected material; if it draws none but skipped
 * some, a second pass draws all. The primary item's category label and AQI text are then written
 * below the center in its level color. Arcs scale by the base class's animation progress while
 * that animation is not done.
 */
package com.galrarel.bsvairqualitylib;

import app.airquality.AirDay;
import app.airquality.StationBase;

import app.render.ContentPair;

import app.dialog.AppLog;
import app.dialog.AppUtils;
import app.dialog.BitmapCache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;

public class AirViewCircle extends AirViewBase
{
    /**
     * Outer ring radius as a fraction of half the shorter side; setRadius keeps it within (0.01,
     * 1].
     */
    public float radius = 0.9f;
    /**
     * Arc bounds reused for every ring instead of allocating new bounds on each draw.
     */
    public RectF rectfArc;
    // upper limit of the arc angle for each ring, outermost ring first
    public static final int[] ringMaxAngles = new int[] {80, 70, 40, 30, 20, 10};
    public AirViewCircle(Context context) {
        super(context);
    }

    public AirViewCircle(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public AirViewCircle(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    @Override
    public final boolean drawContent(final Canvas canvas, final float width, final float height, final Resources resources, final Context context) {
        try {

            long millisNow = System.currentTimeMillis();
            if (!super.drawContent(canvas, width, height, resources, context)) return false;

            AirDay day = airDay;
            // count only decides whether rings and text are drawn at all; with no day, or an empty
            // one, just the glow appears.
            final int count = (day == null) ? 0 : day.itemsById.size();

            float min = (width < height) ? width : height;
            float halfSide = min / 2f;
            float circleRadius = radius * halfSide;
            float centerX = width / 2f;
            float centerY = height / 2f;
            final float penW = 0f;


            paint.setStyle(Paint.Style.FILL);
            int color = this.color;
            int glowCenterColor = BitmapCache.withAlpha(color, 144);
            int glowEdgeColor = BitmapCache.withAlpha(color, 0);
            paint.setColor(color);
            // The glow spans the full half side, fading from alpha 144 to transparent. Clearing
            // the shader afterwards keeps it off the rings and text.
            Shader shader = new RadialGradient(centerX, centerY, halfSide, glowCenterColor, glowEdgeColor, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            canvas.drawCircle(centerX, centerY, halfSide, paint);
            paint.setShader(null);

            final boolean nightMode = AppUtils.isNightMode(context);
            if (count > 0) {

                paint.setStyle(Paint.Style.STROKE);
                // Six equal rings fill circleRadius. For example, a 400x300 view gives min 300,
                // halfSide 150, circleRadius 135 and lineWidth 22.5.
                float lineWidth = (circleRadius - penW) / ringMaxAngles.length;

                // Prepared with a sample letter and 60% of the ring width for both bounds, which
                // is 13 px at lineWidth 22.5. Ring labels in drawStationArc use the paint as this
                // call leaves it.
                if (contentPair == null) contentPair = new ContentPair(14);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(0f);
                contentPair.prepare("A", paint, (int)(lineWidth*0.6f), (int)(lineWidth*0.6f));
                float currentRadius = circleRadius;
                boolean oneItem = false;
                // oneItem starts false and becomes true when pass 0 skips an item of another
                // material. After each pass it is true if any ring was drawn or nothing was
                // skipped, so only a filtered pass that drew nothing triggers the unfiltered
                // second pass.
                for(int countTries = 0; (countTries < 2) && (!oneItem) ; countTries++) {
                    int drawnItems = 0;
                    for(StationBase item: (java.util.ArrayList<StationBase>) day.collectItems(null, true, false)) {
                        // on the first try only items of the selected material are drawn
                        if ((materialType >= 0) && (materialType <= 19) && (materialType != item.type) && (countTries == 0)) {
                            oneItem = true;
                            continue;
                        }
                        // At most six rings, matching the length of ringMaxAngles and the radius split.
                        if (drawnItems >= 6)
                            break;
                        // Negative percents use no ring, so the next item takes this radius.
                        if (item.getPercent() >= 0) {
                            drawStationArc(canvas, paint, centerX, centerY, currentRadius, lineWidth, item,  ringMaxAngles[drawnItems], nightMode);
                            currentRadius -= lineWidth;
                            drawnItems++;
                        }
                    }
                    oneItem = (drawnItems > 0) || (oneItem == false);
                }
                {

                    String first_line = null;
                    // The category label is computed once and cached on the primary item; category
                    // 2 uses the circle_label_sensitive string instead of the item's own label.
                    final StationBase primary = day.primaryItem;

                    if (primary != null) {
                        final Resources res = getResources();
                        if ((primary.categoryLabel == null) && (res != null)) {
                            if (primary.category == 2)
                                primary.categoryLabel = res.getString(R.string.circle_label_sensitive);
                            else
                                primary.categoryLabel = primary.getCategoryLabel(res);
                        }
                        first_line = primary.categoryLabel;
                    }
                    float textWidth = circleRadius;
                    float textHeight = circleRadius / 5f;

                    float x = centerX;
                    float y = centerY + textHeight;

                    if (!TextUtils.isEmpty(first_line)) {
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(StationBase.levelColor(primary.category, nightMode));

                        paint.setTextAlign(Paint.Align.CENTER);
                        contentPair.prepare(first_line, paint, (int) textWidth, (int) textHeight);
                        canvas.drawText(first_line, x, y, paint);
                        y += circleRadius / 4f;
                    }
                    String second_line = (primary == null) ? null : primary.getAqiText();
                    if (!TextUtils.isEmpty(second_line)) {
                        second_line = "AQI: " + second_line;
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(StationBase.levelColor(primary.category, nightMode));

                        paint.setTextAlign(Paint.Align.CENTER);
                        contentPair.prepare(second_line, paint, (int) textWidth, (int) textHeight);

                        canvas.drawText(second_line, x, y, paint);
                    }
                }
            }

            millisNow = System.currentTimeMillis();
            return true;
        } catch (Throwable e) {
            AppLog.traceError(getBsvTag(), "onDraw", e);
            return false;
        }
    }

    /**
     * Draws one ring: the arc is symmetric about the top of the circle, with the pollutant name
     * just past its clockwise end and the AQI text just before its counterclockwise end.
     */
    public final void drawStationArc(final Canvas canvas, final Paint paint, final float centerX, final float centerY, final float currentRadius,
                                final float lineWidth, final StationBase item, final int maxAngle, boolean nightMode) {
        final float percent = item.getPercent();
        if ((percent < 0) || (percent > 100)) return;

        // The angle grows from 10 by 3 per percent and is capped by the ring's limit, then
        // multiplied by 3.6 to give degrees. For example, percent 20 gives 70, capped to 40 on the
        // third ring, which makes a 144-degree sweep.
        float percentAngle = 10 + (percent * 3);
        if (percentAngle > maxAngle) percentAngle = maxAngle;

        float percentAngleAnim = percentAngle;
        final int countsAll = getAnimationMilliProcent();
        // While animating, progress is counted out of 100000, so a progress of 50000 draws half
        // the angle.
        if ((!isAnimationDone()) && (countsAll < 100000)) {
            percentAngleAnim = (percentAngle * countsAll) / 100000f;
        }

        // Starting half the sweep before -90, the top, centers the arc there.
        float startAngle = -90 - 3.6f * percentAngleAnim / 2;
        float sweepAngle = 3.6f * percentAngleAnim;
        float inset =  lineWidth / 2;

        // The stroke is centered on its path, so the bounds sit half a ring inside currentRadius.
        // A stroke of lineWidth - 1 then leaves a 1 px gap between rings.
        float rectangleRadius = currentRadius - lineWidth / 2;

        if (rectfArc == null) rectfArc = new RectF();
        rectfArc.set(centerX - rectangleRadius, centerY - rectangleRadius, centerX + rectangleRadius, centerY + rectangleRadius);


        int color = StationBase.levelColor(item.category, nightMode);

        int[] arr = new int[3];
        arr[0] = BitmapCache.withAlpha(color, 160);
        arr[1] = color;
        arr[2] = arr[0];

        paint.setColor(Color.WHITE);
        // Because circleRadius splits into whole rings, the repeating gradient of period lineWidth
        // from the center spans each ring exactly: alpha 160 at both edges and full color midway.
        Shader shader = new RadialGradient(centerX, centerY, lineWidth, arr, null, Shader.TileMode.REPEAT);
        paint.setShader(shader);
        paint.setStyle(Paint.Style.STROKE);


        paint.setStrokeWidth(lineWidth - 1);
        canvas.drawArc(rectfArc, startAngle, sweepAngle, false, paint);
        paint.setShader(null);
        paint.setStrokeWidth(0);

        paint.setStyle(Paint.Style.FILL);
        // Items of type 999 get no name label.
        final String code = (item.type == 999) ? "" : item.getPollutantDisplayName();
                if (!TextUtils.isEmpty(code)) {
                    paint.setColor(color);
                    paint.setTextAlign(Paint.Align.LEFT);

                    canvas.save();
                    canvas.rotate(sweepAngle / 2, centerX, centerY);
                    canvas.drawText(" " + code, centerX, centerY - rectangleRadius + inset, paint);
                    canvas.restore();
                }
        // When the name is skipped, the paint color is still white from the arc step, so the AQI
        // text draws white.
        final String aqiText = item.getAqiText();
        if (!TextUtils.isEmpty(aqiText)) {
            canvas.save();
            canvas.rotate(-sweepAngle / 2, centerX, centerY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(aqiText + " ", centerX, centerY - rectangleRadius + inset, paint);
            canvas.restore();
        }

    }

    @Override
    public String getBsvTag() {
        return "AirViewCircle";
    }

    public float getRadius() {
        return radius;
    }

    /**
     * Values outside (0.01, 1] are ignored.
     */
    public void setRadius(final float aRadius) {
        if ((aRadius > 0.01) && (aRadius <= 1)) this.radius = aRadius;
    }
}
