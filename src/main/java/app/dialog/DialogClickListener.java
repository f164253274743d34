/*
 * Click handler for ErrorDialog buttons, where the action chosen at construction picks the
 * behaviour.
 */
package app.dialog;

import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    public final int action;
    public final ErrorDialog dialog;

    public DialogClickListener(ErrorDialog errorDialog, int action) {
        this.action = action;
        this.dialog = errorDialog;
    }

    @Override
    public final void onClick(View view) {
        ErrorDialog errorDialog = this.dialog;
        // Action 0 sends a technical report carrying the dialog's message; any other value opens
        // the forum using the dialog's context.
        switch (action) {
            case 0:
                AppLog.sendTechnicalReport(errorDialog.getActivity(), "From error dialog", errorDialog.message);
                return;
            default:
                DialogNav.openForum(errorDialog.getContext());
                return;
        }
    }
}
