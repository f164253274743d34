/*
 * RecyclerView that shows one AirDay. The caller sets airDay and then calls refresh. refresh
 * creates an AirDayAdapter on first use, or hands the current day to the existing adapter, and
 * lets the adapter refresh against this view.
 */
package com.galrarel.bsvairqualitylib;

import app.airquality.AirDay;
import app.airquality.AirDayAdapter;

import app.dialog.AppLog;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AirDayView extends RecyclerView {

    public AirDay airDay;

    public AirDayView(@NonNull Context context) {
        super(context);
    }

    public AirDayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AirDayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AirDay getAirDay() {
        return airDay;
    }

    public void setAirDay(AirDay airDay) {
        this.airDay = airDay;
    }

    public String getBsvTag() {
        return "AirDayView";
    }

    public final void refresh() {
        try {
            // With no AirDay nothing happens, so an adapter set earlier keeps its old data.
            if (airDay == null)
                return;

            AirDayAdapter a = (AirDayAdapter) getAdapter();

            // First refresh builds the adapter with empty items and zero item sizes. Later
            // refreshes reuse it and hand it the AirDay set now.
            if (a == null) {
                AppLog.trace(getBsvTag(), "refresh setAdapter");
                a = new AirDayAdapter();
                a.items = new ArrayList<>();
                a.itemWidth = 0;
                a.itemHeight = 0;
                a.airDay = airDay;
                // Stable ids are set before the adapter is attached, since RecyclerView rejects
                // the change once an adapter has observers.
                a.setHasStableIds(true);
                setAdapter(a);
                AppLog.trace("AirDayAdapter", "AirDayAdapter()");
                a.refresh(this);
                // The adapter is attached both before and after its refresh against this view.
                setAdapter(a);
            } else {
                getContext();
                a.airDay = airDay;
                a.refresh(this);
            }
        } catch (Throwable th) {
            // Any failure is logged and swallowed, leaving the view as it was.
            AppLog.traceError(getBsvTag(), "refresh", th);
        }

    }

}
