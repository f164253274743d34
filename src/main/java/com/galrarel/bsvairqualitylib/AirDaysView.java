/*
 * RecyclerView that lists the days of one AirStation through an AirDaysAdapter. Setting a station
 * refreshes the view. The adapter is rebuilt when none exists, when the station key changes, or
 * when the AirSettings text size differs from the one it was built with; otherwise it is refreshed
 * in place.
 */
package com.galrarel.bsvairqualitylib;

import app.airquality.AirDaysAdapter;
import app.airquality.AirSettings;
import app.airquality.AirStation;

import app.dialog.AppLog;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AirDaysView extends RecyclerView {

    public AirStation airStation;

    public AirDaysView(@NonNull Context context) {
        super(context);
    }

    public AirDaysView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AirDaysView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AirStation getAirStation() {
        return airStation;
    }

    public void setAirStation(AirStation airStation) {
        // A rebuild is forced only when both the old and the new station are non-null and their
        // keys differ; setting null or a first station takes the plain path, which returns early
        // on null.
        if ((this.airStation != null) && (airStation != null) && !this.airStation.hasSameKey(airStation)) {
            this.airStation = airStation;
            refresh(true);
        } else {
            this.airStation = airStation;
            refresh(false);
        }
    }

    public String getBsvTag() {
        return "AirDaysView";
    }

    /**
     * Text size the current adapter was built with; MIN_VALUE makes the first comparison differ.
     */
    public int lastTextSize = Integer.MIN_VALUE;

    public final void refresh(boolean forceRefresh) {
        try {
            if (airStation == null)
                return;

            int currentTextSize = AirSettings.getInstance(getContext()).getTextSize(0);

            AirDaysAdapter a = (AirDaysAdapter) getAdapter();

            // Rebuild with no adapter, on forced refresh, or when that value changed. Otherwise
            // the adapter refreshes in place with the station set now.
            if ((a == null) || forceRefresh || (currentTextSize != lastTextSize)) {
                AppLog.trace(getBsvTag(), "refresh setAdapter");

                // Recorded before building, so the next refresh at an unchanged size reuses this
                // adapter.
                lastTextSize = currentTextSize;

                a = new AirDaysAdapter();
                a.items = new ArrayList<>();
                a.itemWidth = 0;
                a.itemHeight = 0;
                a.airStation = airStation;
                // Stable ids must be set before the adapter is attached.
                a.setHasStableIds(true);
                setAdapter(a);
                AppLog.trace("AirDaysAdapter", "AirDaysAdapter()");
                a.refresh(this);
                setAdapter(a);
            } else {
                getContext();
                a.airStation = airStation;
                a.refresh(this);
            }
        } catch (Throwable th) {
            AppLog.traceError(getBsvTag(), "refresh", th);
        }

    }

}
