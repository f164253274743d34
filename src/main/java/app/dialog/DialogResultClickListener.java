/*
 * Click handler that reports a fixed result code from a ChoiceDialog button to the dialog's
 * listener, then dismisses the dialog.
 */
package app.dialog;

import android.view.View;

public final class DialogResultClickListener implements View.OnClickListener {

    public final ChoiceDialog fragment;
    public final int type;

    public DialogResultClickListener(ChoiceDialog bsvDialogFragment, int type) {
        this.fragment = bsvDialogFragment;
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        String tag = AppLog.identify(fragment, "BsvDialogFragment");
        AppLog.trace(tag, "setResult type: " + type);
        // chosen is set before the listener runs and dismiss comes last, so the listener sees a
        // dialog that is still open and already marked as chosen.
        fragment.chosen = true;
        OnResultListener listener = fragment.listener;
        if (listener != null) {
            listener.onResult(type);
        }
        fragment.dismiss();
    }
}
