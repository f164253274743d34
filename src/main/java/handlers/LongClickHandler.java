/*
 * Sends AppLog's technical report when the close button is long-pressed. It uses the dialog's
 * activity, or BsvActivity.current when the dialog has none.
 */
package handlers;

import android.view.View;

import app.dialog.AppLog;
import app.dialog.BaseDialogFragment;
import app.dialog.BsvActivity;

/**
 * Long click on a billing dialog's close button: sends the technical report. Kind 1 is the Google
 * Play dialog, 2 the RuStore dialog; the kind only names the report's source.
 */
public final class LongClickHandler implements View.OnLongClickListener {
    public final int kind;
    public final BaseDialogFragment dialog;

    public LongClickHandler(int kind, BaseDialogFragment dialog) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public boolean onLongClick(View view) {
        BsvActivity activity = dialog.getBsvActivity();
        // Kind 2 labels the report "From RuStore billing". Any other kind, including 1, gives
        // "From billing".
        AppLog.sendTechnicalReport(activity != null ? activity : BsvActivity.current, kind == 2 ? "From RuStore billing" : "From billing", null);
        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }
}
