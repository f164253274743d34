/*
 * RecyclerView with helpers that build and attach an AdAdapter from an item source, an event
 * listener and an optional layout id. Other helpers read the first visible position through a
 * LinearLayoutManager. Each helper catches and logs errors under a per-instance tag and returns
 * null or NO_POSITION instead of throwing.
 */
package com.galrarel.core;

import app.dialog.ItemSource;
import app.dialog.EventListener;
import app.dialog.AppLog;
import app.dialog.AdAdapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Set;

public class BsvRecyclerView extends RecyclerView {

    public BsvRecyclerView(Context context) {
        super(context);
    }

    public BsvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BsvRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A layoutId of 0 keeps the adapter's own default layout. The adapter is filled and notified
     * first, then handed to the two-argument overload for attaching.
     */
    public void setBsvAdapterList(final Context context, final ItemSource listItems, final EventListener itemModel, final int layoutId) {
        try {
            AdAdapter mAdapter = new AdAdapter();
            mAdapter.source = listItems;
            mAdapter.itemModel = itemModel;
            if (layoutId != 0) {
                mAdapter.layoutId = layoutId;
            }
            mAdapter.notifyDataSetChanged();
            setBsvAdapterList(context, mAdapter);
        } catch (Throwable e) {
            AppLog.traceError(getBsvTag(), "setBsvAdapterList", e);
        }
    }


    /**
     * Any exception from setAdapter is logged, not rethrown, so the previous adapter may remain
     * attached.
     */
    public void setBsvAdapterList(final Context context, AdAdapter mAdapter) {
        try {
            setAdapter(mAdapter);
        } catch (Throwable e) {
            AppLog.traceError(getBsvTag(), "setBsvAdapterList", e);
        }
    }

    public void setHeaderItemTypes(Set<Integer> set) {

    }

    /**
     * Used as the log tag by every helper, so log lines identify the specific instance.
     */
    public String getBsvTag() {
        return AppLog.identify(this, "BsvRecyclerView");
    }

    public LinearLayoutManager getLinearLayoutManager() {
        try {

            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            // Returns null when no layout manager is set or when it is not a LinearLayoutManager
            // or a subclass of it.
            return layoutManager != null && (layoutManager instanceof LinearLayoutManager) ?
                    (LinearLayoutManager) layoutManager : null;
        } catch (Throwable e) {
            AppLog.traceError(getBsvTag(), "getLinearLayoutManager", e);
        }
        return null;
    }

    public int getFirstVisiblePosition() {
        try {

            LinearLayoutManager manager = getLinearLayoutManager();
            // NO_POSITION (-1) is also returned when no linear manager is attached, so callers
            // must check for it.
            return manager != null ? manager.findFirstVisibleItemPosition() : RecyclerView.NO_POSITION;
        } catch (Throwable e) {
            AppLog.traceError(getBsvTag(), "getFirstVisiblePosition", e);
        }
        return RecyclerView.NO_POSITION;
    }


}
