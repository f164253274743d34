package com.galrarel.bsvairqualitylib;

import app.airquality.StationBase;

import app.render.ContentPair;

import app.dialog.AppLog;
import app.dialog.AppUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Draws the indicator icon of the selected pollutant.
 */
public class AirViewIndicator extends AirViewBase {

    public AirViewIndicator(Context context) {
        super(context);
    }

    public AirViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AirViewIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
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
        try {
            if (!super.drawContent(canvas, width, height, res, context)) return false;

            // materialType selects which pollutant's icon is drawn.
            StationBase item = (this.airDay == null) ? null : this.airDay.findItem(this.materialType);

            // When there is no data or no matching pollutant, the whole canvas is filled with the
            // background color.
            if (item == null) {
                this.paint.setColor(this.backgroundColor);
                canvas.drawColor(this.backgroundColor);
            } else {
                boolean night = AppUtils.isNightMode(context);
                if (this.contentPair == null) this.contentPair = new ContentPair(14);
                // The size comes from fitting "0000" into three quarters of the width and a third
                // of the height. The icon then gets three quarters of that value and the full
                // value.
                int radius = contentPair.fitTextSize("0000", paint, (int) (width - width / 4), (int) height / 3);
                item.drawIcon(canvas, iconFrame, paint, contentPair, 255, radius - radius / 4, radius, res, 0, 0, false, night);
            }

        } catch (Throwable ex) {
            // Any failure is logged and reported as false, even after part of the icon was drawn.
            AppLog.traceError(getBsvTag(), "onDraw", ex);
            return false;
        }
        return true;
    }

    @Override
    public String getBsvTag() {
        return "AirViewIndicator";
    }
}
