/*
 * Draws one AirDay row from the day's primary reading. reset reads displayMode: 0 shows the short
 * description, and any other value shows the detailed one along with the station and an AirDayView
 * given the whole day. In both cases the AQI text gets colours for the reading's category and the
 * current night mode. Without a day, a primary reading or an item view, the row shows a
 * placeholder, and errors are logged.
 */
package app.airquality;

import app.dialog.AppLog;
import app.dialog.AppUtils;
import app.dialog.BaseViewHolder;
import app.dialog.BsvStorage;

import android.view.View;
import android.widget.ImageView;

import com.galrarel.bsvairqualitylib.AirDayView;
import com.google.android.gms.internal.ads.Np;

public final class AirDaysViewHolder extends BaseViewHolder {
    public AirDay airDay;
    /**
     * Supplies the station that is passed into the detailed description.
     */
    public final AirDaysAdapter adapter;

    public AirDaysViewHolder(AirDaysAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
    }

    @Override
    public final String getLogTag() {
        return "AirDaysViewHolder";
    }

    @Override
    public final void reset() {
        try {
            AirDay day = this.airDay;
            StationBase item = day == null ? null : day.primaryItem;
            // Text colour from storage entry 3, used in both the filled state and the placeholder
            // state.
            int color = BsvStorage.getInstance(getContext()).getColor(getContext(), 3, 0);

            if (item != null && itemView != null && airDay != null) {
                getContext();
                int displayMode = airDay.displayMode;
                // The same text size setting is used for the description and for the AQI text.
                int textSize = AirSettings.getInstance(getContext()).getTextSize(0);

                if (displayMode == 0) {
                    String desc = item.buildDescription(getContext(), getContext() != null ? getContext().getResources() : null,
                            true, false, false, null);
                    setText2(R.id.description_txt, desc);
                    setTextColor(R.id.description_txt, color);
                    setTextSizeValue(R.id.description_txt, textSize);
                } else {
                    AirStation station = this.adapter.airStation;
                    String desc1 = item.buildDescription(getContext(), getContext() != null ? getContext().getResources() : null,
                            true, true, true, station);
                    setText2(R.id.description_txt1, desc1);
                    setTextColor(R.id.description_txt1, color);
                    setTextSizeValue(R.id.description_txt1, textSize);
                }

                // Only the description view filled above is visible, and the image shows only in
                // the detailed mode.
                setVisibility(R.id.description_txt, displayMode == 0 ? View.VISIBLE : View.GONE);
                setVisibility(R.id.description_txt1, displayMode == 0 ? View.GONE : View.VISIBLE);
                setVisibility(R.id.image, displayMode == 0 ? View.GONE : View.VISIBLE);

                if (displayMode != 0) {
                    // The view gets the whole AirDay, not just the primary reading, and is
                    // refreshed on every reset.
                    AirDayView dIm = (AirDayView) findView(R.id.image);
                    if (dIm != null) {
                        dIm.setAirDay(this.airDay);
                        dIm.refresh();
                    }
                }

                setText2(R.id.aqi_txt, item.getAqiText());
                boolean isNightMode = AppUtils.isNightMode(getContext());
                // The category colour tints the small marker, when it is an ImageView, and also
                // the row background.
                int bgColor = StationBase.levelColor(item.category, isNightMode);

                View marker = findView(R.id.marker_small);
                if (marker != null) {
                    try {
                        if (marker instanceof ImageView) {
                            ((ImageView) marker).setImageTintList(AppUtils.getColorStateList(bgColor));
                        }
                    } catch (Throwable th) {
                        AppLog.traceError("BsvRecyclerViewHolder", "setTint", th);
                    }
                }

                setTextColor(R.id.aqi_txt, item.getTextColor(isNightMode));
                setBackgroundTint(StationBase.levelColor(item.category, isNightMode));
                setTextSizeValue(R.id.aqi_txt, textSize);
                // The larger size is 3.4 times the setting, truncated; for example, a text size of
                // 15 gives 51.
                setTextSize((int) (textSize * 3.4f));
                return;
            }

            // Placeholder state: storage entry 1 tints the row, the descriptions and the image are
            // hidden, and the AQI text reads three dots.
            int grey = BsvStorage.getInstance(getContext()).getColor(getContext(), 1, 0);
            setVisibility(R.id.description_txt, View.GONE);
            setVisibility(R.id.description_txt1, View.GONE);
            setVisibility(R.id.image, View.GONE);

            setText2(R.id.aqi_txt, "...");
            setBackgroundTint(grey);
            setTextColor(R.id.aqi_txt, color);
        } catch (Throwable th) {
            AppLog.traceError("AirDaysViewHolder", "refresh", th);
        }
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder().append(super.toString()).append(" '");
        AirDay day = this.airDay;
        return Np.k(builder, day == null ? " null" : day.toString(), "'");
    }
}
