/*
 * Draws one reading row of an AirDay list. reset picks a short or detailed description from the
 * reading's status and sets the AQI text. It also tints the row for the reading's category in the
 * current night mode. When no reading is bound, the view is missing or the adapter has no day, it
 * shows a placeholder instead, and any error inside reset is logged.
 */
package app.airquality;

import app.dialog.AppLog;
import app.dialog.AppUtils;
import app.dialog.BaseViewHolder;
import app.dialog.BsvStorage;

import android.view.View;

import com.google.android.gms.internal.ads.Np;

/**
 * Row holder for one StationBase, kept in item.
 */
public final class AirItemViewHolder extends BaseViewHolder {
    /**
     * The adapter's airDay must be set for the row to be drawn, and the holder only checks that it
     * is not null.
     */
    public final AirDayAdapter adapter;
    public StationBase item;

    public AirItemViewHolder(AirDayAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
    }

    @Override
    public final String getLogTag() {
        return "AirItemViewHolder";
    }

    @Override
    public final void reset() {
        StationBase day;
        try {
            // Text colour from storage entry 3, used for the description and for the placeholder
            // AQI text.
            int style = BsvStorage.getInstance(getContext()).getColor(getContext(), 3, 0);
            day = this.item;
            if (day != null) {
                if (itemView != null) {
                    AirDayAdapter adapter = this.adapter;
                    if (adapter.airDay != null) {
                        getContext();

                        // Load state 0 shows the short description, any other state the detailed one.
                        int loadDisplayMode = day.status == 0 ? 1 : 9;
                        int textSize = AirSettings.getInstance(getContext()).getTextSize(0);

                        // Status 0 maps to 1 and takes the else branch. Status 1 maps to 9 and
                        // fills description_txt1 with the detailed text.
                        if (loadDisplayMode > 1) {
                            StationBase airDayItem = this.item;
                            // Same arguments as the detailed day row, except that no station is
                            // passed.
                            String desc = airDayItem.buildDescription(getContext(),
                                    getContext() != null ? getContext().getResources() : null, true, true, true, null);
                            setText2(R.id.description_txt1, desc);
                            setTextColor(R.id.description_txt1, style);
                            setTextSizeValue(R.id.description_txt1, textSize);
                        } else {
                            StationBase airDayItem = this.item;
                            String desc = airDayItem.buildDescription(getContext(),
                                    getContext() != null ? getContext().getResources() : null, true, false, false, null);
                            setText2(R.id.description_txt, desc);
                            setTextColor(R.id.description_txt, style);
                            setTextSizeValue(R.id.description_txt, textSize);
                        }

                        // Exactly one description view is shown, the one filled above.
                        setVisibility(R.id.description_txt, loadDisplayMode <= 1 ? View.VISIBLE : View.GONE);
                        setVisibility(R.id.description_txt1, loadDisplayMode <= 1 ? View.GONE : View.VISIBLE);

                        String aqiTxt = this.item.getAqiText();
                        setText2(R.id.aqi_txt, aqiTxt);

                        boolean isDark = AppUtils.isNightMode(getContext());
                        // The category colour tints the row background, while the AQI text takes
                        // the reading's own text colour for the mode.
                        int bgColor = StationBase.levelColor(this.item.category, isDark);
                        setBackgroundTint(bgColor);

                        int aqiTextColor = this.item.getTextColor(isDark);
                        setTextColor(R.id.aqi_txt, aqiTextColor);
                        setTextSizeValue(R.id.aqi_txt, textSize);

                        // The row text size is 3.4 times the setting, truncated; for example, 12
                        // gives 40.
                        float f = textSize * 3.4f;
                        setTextSize((int) f);
                        return;
                    }
                }
            }
            // Placeholder state: storage entry 1 tints the background, both descriptions are
            // hidden and the AQI text shows three dots.
            int color = BsvStorage.getInstance(getContext()).getColor(getContext(), 1, 0);
            setVisibility(R.id.description_txt, View.GONE);
            setVisibility(R.id.description_txt1, View.GONE);
            setText2(R.id.aqi_txt, "...");
            setTextColor(R.id.aqi_txt, style);
            setBackgroundTint(color);
        } catch (Throwable e) {
            AppLog.traceError("AirItemViewHolder", "refresh", e);
        }
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder().append(super.toString()).append(" '");
        StationBase item = this.item;
        return Np.k(builder, item == null ? " null" : item.toString(), "'");
    }
}
