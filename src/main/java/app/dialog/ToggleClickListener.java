/*
 * Click handler that passes a fixed boolean to its ConfirmDialog's notifyResult: true for mode 0
 * or 2, false for 1 and any other value. The same class can therefore back several buttons.
 */
package app.dialog;

import android.view.View;

public final class ToggleClickListener implements View.OnClickListener {
    public final ConfirmDialog owner;
    public final int mode; // 0, 2: true; other: false

    public ToggleClickListener(ConfirmDialog owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        ConfirmDialog d = owner;
        switch (mode) {
            case 0:
                d.notifyResult(true);
                break;
            case 1:
                d.notifyResult(false);
                break;
            case 2:
                d.notifyResult(true);
                break;
            // Covers negative modes and any value above 2.
            default:
                d.notifyResult(false);
                break;
        }
    }
}
