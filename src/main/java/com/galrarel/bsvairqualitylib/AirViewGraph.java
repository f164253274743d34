/*
 * Draws a 24-hour line chart of air-quality values in a widget view, on top of what the base view
 * draws. drawContent lays out four rectangles held in fields: a value-label column whose right
 * edge is the vertical axis, a legend column on the right, an hour-axis strip below, and the data
 * area between them. It then draws both axes and passes each station series to drawSeries, which
 * places points with hourToX and valueToY. The rectangles, padding, color and legend position are
 * rewritten on every draw, so the helpers only give sensible results after drawContent has laid
 * them out.
 */
package com.galrarel.bsvairqualitylib;

import app.airquality.StationBase;
import app.airquality.AirSettings;

import app.render.ContentPair;

import app.dialog.BsvStorage;
import app.dialog.AppLog;
import app.dialog.AppUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.galrarel.airquality.AirApplication;

import java.util.ArrayList;

public class AirViewGraph extends AirViewBase {
    /**
     * Value-label column; its top and bottom bound the scale used by valueToY.
     */
    public final RectF plotRect = new RectF();

    /**
     * Strip under the data for the hour axis, running from the vertical axis to just left of the
     * legend column.
     */
    public final RectF axisRect = new RectF();

    public final RectF dataRect = new RectF();

    /**
     * Legend column for series labels; it has zero width when the value labels do not fit, and
     * then drawSeries draws no labels.
     */
    public final RectF labelRect = new RectF();

    public int padding = 0;

    /**
     * Axis and text color, fetched from storage for this widget on each draw.
     */
    public int color = -1;

    /**
     * Baseline of the last legend label drawn in this pass; NaN means none yet.
     */
    public float lastLabelY = Float.NaN;

    /**
     * Baseline of the last value-axis label drawn; labels that would overlap it are dropped.
     */
    public float lastAxisLabelY = Float.NaN;

    public AirViewGraph(Context context) {
        super(context);
    }

    public AirViewGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AirViewGraph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called when the view should render its content.
     *
     * @param canvas   Canvas to draw on.
     * @param width    Current render width.
     * @param height   Current render height.
     * @param res      System resources.
     * @param context  Context that provided the resources.
     * @return false if drawing failed or was not possible.
     */
    @Override
    public final boolean drawContent(Canvas canvas, float width, float height, Resources res, Context context) {
        // Stays false unless every step finishes; any exception is logged, not rethrown.
        boolean result = false;

        final RectF dataRect = this.dataRect;
        final RectF labelRect = this.labelRect;
        final RectF plotRect = this.plotRect;

        try {
            if (!super.drawContent(canvas, width, height, res, context)) {
                return false;
            }

            this.padding = res.getDimensionPixelSize(R.dimen.widget_padding_content);
            this.color = BsvStorage.getInstance(context).getColor(context, 3, getWidgetID());

            // Side columns get space only when a three-digit label is narrower than a quarter of
            // the width.
            int labelWidth = contentPair.measureWidth(paint, "500");
            int legendWidth = contentPair.measureWidth(paint, StationBase.pollutantLabel(15, "xxxx"));
            // Example: padding 4 and labelWidth 30 give a right edge of 38. When a quarter of the
            // height is less than one text line, the hour-axis row is dropped and the plot reaches
            // down to height minus padding.
            plotRect.set(padding, padding + textHeight / 2, (labelWidth < width / 4) ? padding * 2 + labelWidth : 0, (height / 4 < textHeight) ? height - padding : height - textHeight - padding - textHeight / 2);

            // When the value labels do not fit, left equals right here, so the legend column has
            // zero width.
            labelRect.set((labelWidth < width / 4) ? width - legendWidth - padding - padding : width - padding, plotRect.top, width - padding, plotRect.bottom);
            axisRect.set(plotRect.right, plotRect.bottom + padding, labelRect.left - padding, height - padding);

            dataRect.set(plotRect.right, plotRect.top, axisRect.right, plotRect.bottom);

            drawValueAxis(canvas, res, AppUtils.isNightMode(context));
            drawHourAxis(canvas, res);

            // A missing day counts as zero items: the axes are still drawn and the method returns
            // true.
            final int len = (this.airDay == null) ? 0 : this.airDay.itemsById.size();
            paint.setStyle(Paint.Style.FILL);
            // Reset so that legend stacking in drawSeries starts again on each draw.
            this.lastLabelY = Float.NaN;
            if (len > 0) {
                paint.setStyle(Paint.Style.STROKE);
                if (contentPair == null) contentPair = new ContentPair(14);
                paint.setStyle(Paint.Style.FILL);

                paint.setStrokeWidth(0);
                final float pixel = res.getDimensionPixelSize(R.dimen.line_size_data);

                // First pass draws only the selected pollutant; the second pass draws all when nothing matched
                int count = 0;
                int skipped = 0;
                // Items flagged by isMaxType are skipped in both passes, and a materialType
                // outside 0..19 matches every item. The loop ends after the first pass if it drew
                // something or skipped nothing.
                for (int i = 0; i < 2; i++) {
                    ArrayList<StationBase> items = this.airDay.collectItems(null, true, false);
                    for (StationBase item : items) {
                        if (!item.isMaxType()) {
                            boolean has = this.materialType < 0 || this.materialType > 19 || this.materialType == item.type;
                            if (has || i != 0) {
                                count++;
                                drawSeries(canvas, item, pixel, context);
                            } else {
                                skipped++;
                            }
                        }
                    }
                    if (count > 0 || skipped == 0) break;
                }
            }
            result = true;
        } catch (Throwable ex) {
            AppLog.traceError(getBsvTag(), "onDraw", ex);
        }

        return result;
    }

    /**
     * Maps an AQI value to a y coordinate; values above 150 are compressed.
     */
    public final float valueToY(float value) {
        // Values up to 150 fill three quarters of the height, and 150..500 share the last quarter.
        // Example with a plot 200 px tall: 300 becomes (300-150)*50/350+150 ≈ 171.4, which is
        // 171.4 px above the bottom; 500 and above reach the top.
        final RectF plotRect = this.plotRect;

        // A negative value means no data and returns the plot bottom directly.
        if (value < 0) value = plotRect.bottom;
        else {
            float h = plotRect.height();
            // Heights under 10 px count as 10, so on a very short plot values can land above its
            // top.
            if (h < 10) h = 10;
            if (value > 500) value = 500;
            if (value > 150)
                value = (value - 150) * 50 / 350 + 150;

            value = plotRect.bottom - value * h / 200;
        }

        return value;
    }

    @Override
    public String getBsvTag() {
        return "AirViewGraph";
    }

    /**
     * Draws the horizontal axis along the top of axisRect, with an arrowhead, downward ticks one
     * padding long for hours 1..23, and two end labels; it relies on drawContent's layout and
     * contentPair.
     */
    public final void drawHourAxis(Canvas c, Resources r) {
        if (r == null || c == null) return;
        final RectF axisRect = this.axisRect;
        if (axisRect.width() < 1 || axisRect.height() < 1) return;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.color);
        paint.setStrokeWidth(0);
        float step;
        float p = this.padding;
        // The axis extends one padding past axisRect.right, and the next two lines form the
        // arrowhead at that tip.
        float len1 = axisRect.right + p;
        c.drawLine(plotRect.right, axisRect.top, len1, axisRect.top, paint);
        c.drawLine(len1 - p, axisRect.top - p, len1, axisRect.top, paint);
        c.drawLine(len1 - p, axisRect.top + p, len1, axisRect.top, paint);

        step = p;
        for (int dayHour = 1; dayHour < 24; dayHour++) {
            len1 = hourToX(dayHour);
            c.drawLine(len1, axisRect.top, len1, axisRect.top + step, paint);
        }


        String sb0 = r.getString(R.string.h_0);
        String sb24 = r.getString(R.string.h_1);

        // The h_1 label is right-aligned at hour 0, the right edge of the data area, because hours
        // run right to left.
        Paint.Align align = Paint.Align.RIGHT;
        len1 = hourToX(0);
        paint.setTextAlign(align);
        c.drawText(sb24, len1, axisRect.bottom - p, paint);
        align = Paint.Align.LEFT;
        len1 -= contentPair.measureWidth(paint, sb24);
        float len2 = hourToX(24) + contentPair.measureWidth(paint, sb0);
        // The h_0 label at the left end is drawn only when its right end stays left of the other
        // label's left end, so the two never overlap.
        if (len2 < len1) {
            len1 = hourToX(24);
            paint.setTextAlign(align);
            c.drawText(sb0, len1, axisRect.bottom - p, paint);
        }
    }

    /**
     * Draws the vertical axis with an arrowhead half a text line above the plot, then labels from
     * 50 to 500 in steps of 50, each colored by its level.
     */
    public final void drawValueAxis(Canvas canvas, Resources res, boolean night) {
        if (res == null || canvas == null) return;

        final RectF plotRect = this.plotRect;
        if (plotRect.width() < 1 || plotRect.height() < 1) return;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.color);
        paint.setStrokeWidth(0);

        final float ax = plotRect.right;
        final float arrowTipY = plotRect.top - textHeight / 2;
        float y = axisRect.top;

        canvas.drawLine(ax, arrowTipY, ax, y, paint);
        canvas.drawLine(ax, arrowTipY, ax - padding, arrowTipY + padding, paint);
        canvas.drawLine(ax, arrowTipY, ax + padding, arrowTipY + padding, paint);

        lastAxisLabelY = Float.NaN;
        float y500 = valueToY(500);
        for (int i = 50; i <= 500; i += 50) {
            float y0 = valueToY(i);

            // After the increment and cap, 150 uses levelColor(2), 200 uses levelColor(3), and 250
            // and above all use levelColor(4).
            int q = 0;
            if (i <= 50) q = 0;
            else if (i <= 100) q = 1;
            else if (i <= 150) q = 2;
            else if (i <= 200) q = 3;
            else if (i <= 300) q = 4;
            else q = 5;
            q++;
            if (q > 5) q = 5;

            if (-1 == q && i != 500) continue;
            // Small views leave out the top caption; larger views keep it and drop any number
            // within 1.2 text lines below it.
            if (isSmall() && i == 500) continue;
            if (!isSmall() && i != 500 && y0 - textHeight * 1.2f < y500) continue;


            // The baseline sits half a line below the tick at y0, which centres the number on its
            // tick.
            y = valueToY(i) + textHeight / 2;
            // Labels are placed upward, so each one must sit at least one text line above the last
            // one drawn. Example: a last baseline of 120 and a text height of 14 allow the next
            // label only at y 106 or higher.
            if (!Float.isNaN(lastAxisLabelY) && (lastAxisLabelY - textHeight) < y) continue;
            if (isSmall() && y - res.getDimensionPixelSize(R.dimen.legend_text_range_small) < plotRect.top)
                continue;

            lastAxisLabelY = y;
            String labelStr = (i == 500) ? "AQI" : String.valueOf(i);
            paint.setColor((q == 0) ? (night ? 0xff808080 : 0xffffffff) : StationBase.levelColor((q - 1), night));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(labelStr, plotRect.right - padding, y, paint);
            if (i != 500)
                canvas.drawLine(plotRect.right, y0, plotRect.right - padding, y0, paint);
        }
    }

    /**
     * Draws one series as a line through its hourly values, with markers and its label.
     */
    public final void drawSeries(Canvas c, StationBase series, float radius, Context context) {
        // Hour d reads archiveValues[d] and is placed by hourToX. A negative or missing value
        // repeats the last valid one, starting from series.aqi, so no point is drawn until some
        // value is non-negative.
        RectF labelRect = this.labelRect;
        RectF dataRect = this.dataRect;
        if (dataRect.width() < 1 || dataRect.height() < 1) return;
        try {
            float y0, x0;
            long ax, x1, y1;
            int v0, v1, d, animationTime;
            final int[] values = series.archiveValues;
            // previous point of the line
            float prevX = Float.NaN, prevY = Float.NaN;
            v0 = v1 = series.aqi;

            animationTime = getAnimationMilliProcent();

            // When isPurchased returns false and isCreateVersionSupported returns true, the line
            // is faded and a sample message is drawn over the data.
            boolean animation = !AirSettings.getInstance(null).isPurchased(true, true, true) && AirSettings.getInstance(null).isCreateVersionSupported();
            boolean first = true;
            int Ntotal = 24, n = Ntotal;
            // A progress below 100000 limits how many hours are drawn: 50000 gives 24*50000/100000
            // = 12. A negative progress draws all 24.
            if (animationTime >= 0 && animationTime < 100000) n = Ntotal * animationTime / 100000;
            for (d = 0; d < n; d++) {
                if (values != null && values.length > d && d < values.length) v0 = values[d];
                if (v0 >= 0) v1 = v0;
                if (v1 >= 0) {
                    x0 = hourToX(d);
                    y0 = valueToY(v1);

                    int color = 0xffffffff;
                    switch (series.type) {
                        case 0:
                            color = 0xffffffff;
                            break;
                        case 1:
                            color = 0xffc0c0a0;
                            break;
                        case 2:
                            color = 0xff821b1b;
                            break;
                        case 3:
                            color = 0xffff7070;
                            break;
                        case 4:
                            color = 0xff50e533;
                            break;
                        case 5:
                            color = 0xffff8808;
                            break;
                        case 6:
                            color = 0xffffff08;
                            break;
                        case 7:
                            color = 0xffff1b1b;
                            break;
                        case 8:
                            color = 0xff000000;
                            break;
                        case 9:
                            color = 0xff404040;
                            break;
                        case 10:
                            color = 0xff202020;
                            break;
                        case 11:
                            color = 0xffa8692c;
                            break;
                        case 12:
                            color = 0xffa91616;
                            break;
                        case 13:
                            color = 0xff817681;
                            break;
                        case 14:
                            color = 0xff7f007f;
                            break;
                        case 15:
                            color = 0xff617b5c;
                            break;
                        case 16:
                            color = 0xfff20d0d;
                            break;
                        case 17:
                            color = 0xff64c352;
                            break;
                        case 18:
                            color = 0xffbd5656;
                            break;
                        case 19:
                            color = 0xfffe9f9f;
                            break;
                        default:
                            color = 0xffff0000;

                    }
                    // Interior points take their alpha from their distance to the middle, and
                    // below 40 they are fully transparent. With n = 24, d = 12 gives dd 0 and is
                    // hidden, while d = 2 gives 10*100/13 = 76 as its alpha.
                    if (animation && d > 1 && d < n - 1) {
                        int dd = d - n / 2;
                        if (dd < 0) dd = -dd;
                        dd = dd * 100 / (1 + n / 2);
                        if (dd < 40) color = 0;
                        else {
                            color = (color & 0x00ffffff) | ((dd << 24) & 0xff000000);

                        }
                    }
                    paint.setColor(color);
                    // Only the first drawn point places the label. It is pushed down to at least
                    // one text line below the previous series' label, and a label past the column
                    // bottom is dropped without moving lastLabelY.
                    if (first && (labelRect.width() > 1) && (labelRect.height() > 1)) {
                        first = false;
                        float textY = y0;
                        if (!Float.isNaN(lastLabelY)) {
                            if (lastLabelY + textHeight > textY) textY = lastLabelY + textHeight;
                        }
                        if (textY < labelRect.bottom) {
                            paint.setTextAlign(Paint.Align.LEFT);
                            c.drawText(series.getAqiText(), labelRect.left, textY, paint);
                            lastLabelY = textY;
                        }
                    }
                    // marker shape depends on the pollutant type
                    int shape = 0;
                    // Types not listed keep shape 0 and are drawn as a circle.
                    switch (series.type) {
                        case 1:
                        case 7:
                        case 13:
                        case 19:
                            shape = 1;
                            break;
                        case 5:
                        case 8:
                        case 15:
                            shape = 2;
                            break;
                        case 6:
                        case 9:
                        case 17:
                            shape = 3;
                            break;
                        case 2:
                        case 10:
                        case 12:
                            shape = 4;
                            break;
                        case 4:
                        case 11:
                        case 16:
                            shape = 5;
                            break;
                    }

                    if (radius > 0)
                        switch (shape) {
                            case 1:
                                c.drawLine(x0 - radius, y0 - radius, x0 + radius, y0 + radius, paint);
                                break;
                            case 2:
                                c.drawLine(x0 - radius, y0 + radius, x0 + radius, y0 - radius, paint);
                                break;
                            case 3: {
                                c.drawLine(x0 - radius, y0 + radius, x0 + radius, y0 - radius, paint);
                                c.drawLine(x0 - radius, y0 - radius, x0 + radius, y0 + radius, paint);
                                break;
                            }
                            case 4:
                                c.drawLine(x0, y0 - radius, x0, y0 + radius, paint);
                                break;
                            case 5:
                                c.drawLine(x0, y0 - radius, x0, y0, paint);
                                break;
                            case 6:
                                c.drawLine(x0, y0 + radius, x0, y0, paint);
                                break;
                            default:
                                c.drawCircle(x0, y0, radius, paint);
                        }
                    // Because missing hours repeat the last value, the line has no gaps once it
                    // has started.
                    if (!Float.isNaN(prevX) && !Float.isNaN(prevY)) {
                        c.drawLine(prevX, prevY, x0, y0, paint);
                        prevX = x0;
                    } else prevX = x0;
                    prevY = y0;

                }
            }

            // The message is centred across the data area at its vertical middle.
            if (animation) {
                final ContentPair pair = new ContentPair(14);
                Context appContext = AirApplication.contextOrDefault(context);
                paint.setColor(this.color);
                String sample = appContext.getString(R.string.message_sample);
                ax = (int) dataRect.left;
                x1 = (int) dataRect.right;
                y1 = (int) (dataRect.top + dataRect.bottom) / 2;
                if (sample != null && paint != null) {
                    pair.drawCenteredText(c, paint, sample, ax, x1, y1, 1f, pair.measureWidth(paint, sample), textHeight, true);
                }
            }
        } catch (Throwable ex) {
            AppLog.traceError(getBsvTag(), "drawLine", ex);
        }
    }

    /**
     * Hour 0 lands on dataRect.right, and hours below 0 or above 23 are clamped. Example: left 40,
     * width 234 and padding 4 give a step of 230/23 = 10, so hour 10 maps to 13*10+44 = 174.
     */
    public final float hourToX(int hour) {
        if (hour >= 24) hour = 23;
        if (hour < 0) hour = 0;
        final RectF dataRect = this.dataRect;
        return (23 - hour) * ((dataRect.width() - padding) / 23.0f) + (dataRect.left + padding);
    }
}
