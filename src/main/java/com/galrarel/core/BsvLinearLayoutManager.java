/*
 * LinearLayoutManager that supports a deferred scroll. A caller sets pendingPosition and
 * pendingOffset, and the next layout pass scrolls there once and then clears both. Restoring saved
 * state clears any pending scroll, so the restored position is the one used.
 */
package com.galrarel.core;

import app.dialog.AppLog;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BsvLinearLayoutManager extends LinearLayoutManager {

    public int pendingPosition = RecyclerView.NO_POSITION;
    public int pendingOffset = RecyclerView.NO_POSITION;

    public BsvLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Fires only for a position above 0 and only when the adapter has items. A pending
        // position of 0 is handled the same as no pending scroll.
        if (pendingPosition > 0 && state.getItemCount() > 0) {

            AppLog.trace(AppLog.identify(this, "BsvLinearLayoutManager"), "scrollToPositionWithOffset Pos=" + pendingPosition + " Offset=" + pendingOffset);
            // This runs before super.onLayoutChildren, so the current layout pass already uses the
            // new anchor.
            this.scrollToPositionWithOffset(pendingPosition, pendingOffset);
            pendingPosition = RecyclerView.NO_POSITION;
            pendingOffset = RecyclerView.NO_POSITION;

        }
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // Cleared before super restores state, so a stale pending scroll cannot override the saved
        // position.
        pendingPosition = RecyclerView.NO_POSITION;
        pendingOffset = RecyclerView.NO_POSITION;
        super.onRestoreInstanceState(state);
    }

}
