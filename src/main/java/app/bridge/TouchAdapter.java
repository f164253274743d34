/*
 * One OnTouchListener class serving two owners, chosen by kind: kind 4 reports the touched view to
 * BsvActivity.setClickedView, every other kind passes the event to BaseDialogFragment.handleTouch.
 * owner is cast to the type its kind expects, so a mismatched pair throws ClassCastException on
 * the first touch.
 */
package app.bridge;

import android.view.MotionEvent;
import android.view.View;

import app.dialog.AppLog;
import app.dialog.BaseDialogFragment;
import app.dialog.BsvActivity;

/**
 * Press highlight of a view: kind 4 marks the pressed view of a BsvActivity, kind 6 that of a
 * BaseDialogFragment. The touch is never consumed, so click listeners still fire.
 */
public final class TouchAdapter implements View.OnTouchListener {
    public final int kind;
    public final Object owner;

    public TouchAdapter(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            case 4: {
                BsvActivity activity = (BsvActivity) owner;
                try {
                    // ACTION_DOWN highlights the view, ACTION_UP clears it; refreshAds clears a
                    // highlight whose ACTION_UP never came.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // ACTION_MOVE and ACTION_CANCEL fall through both branches and leave the
                        // highlight unchanged.
                        activity.setClickedView(view);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        activity.setClickedView(null);
                    }
                } catch (Throwable e) {
                    // Errors from the activity are logged under its tag and swallowed, so the
                    // touch still reaches the view's other handlers.
                    AppLog.traceError(activity.getLogTag(), "onTouch", e);
                }
                return false;
            }
            default:
                BaseDialogFragment.handleTouch((BaseDialogFragment) owner, view, event);
                return false;
        }
    }
}
