/*
 * Forwards focus changes from the three product buttons to BillingDialog.onFocusChanged and turns
 * its mode into a slot index: mode 0 gives slot 1, mode 1 gives slot 2, and any other mode gives
 * slot 0.
 */
package billing;

import android.view.View;

public final class ButtonFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final BillingDialog dialog;

    public ButtonFocusListener(BillingDialog billingDialog, int mode) {
        this.mode = mode;
        this.dialog = billingDialog;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int mode = this.mode;
        BillingDialog billingDialog = this.dialog;
        switch (mode) {
            case 0:
                billingDialog.onFocusChanged(1, hasFocus);
                return;
            case 1:
                billingDialog.onFocusChanged(2, hasFocus);
                return;
            default:
                billingDialog.onFocusChanged(0, hasFocus);
                return;
        }
    }
}
