/*
 * Run later, this looks up one view in the billing dialog by a fixed id and gives it focus, if it
 * is shown. kind is stored but not read.
 */
package tasks;

import android.view.View;

import billing.BillingDialog;

/**
 * Posted once on a television after the RuStore dialog's purchase button appears: moves the focus
 * onto that button (kind 10).
 */
public final class DelayedAction implements Runnable {
    public final int kind;
    public final BillingDialog dialog;

    public DelayedAction(int kind, BillingDialog dialog) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // A null result, meaning the view is absent from the dialog's layout, is skipped by the
        // check below.
        View button = dialog.findView(2131362545);
        // INVISIBLE and GONE views are left alone, so the focus is never moved to a hidden button.
        if (button != null && button.getVisibility() == View.VISIBLE) {
            button.requestFocus();
        }
    }
}
