/*
 * On click, shows a choice dialog listing items, with a BillingDialogListener on the same billing
 * dialog to receive the pick. The activity comes from the dialog, or falls back to
 * BsvActivity.current when the dialog has none.
 */
package handlers;

import android.view.View;

import app.dialog.BsvActivity;
import app.dialog.ChoiceDialog;

import billing.BillingDialog;
import billing.BillingDialogListener;

import java.util.ArrayList;

/**
 * Opens the RuStore billing dialog's menu: the given lines as choices, answered by
 * BillingDialogListener.
 */
public final class ListClickHandler implements View.OnClickListener {
    public final int kind;
    public final BillingDialog dialog;
    public final ArrayList<String> items;

    public ListClickHandler(int kind, BillingDialog dialog, ArrayList<String> items) {
        this.kind = kind;
        this.dialog = dialog;
        this.items = items;
    }

    @Override
    public void onClick(View view) {
        BsvActivity activity = dialog.getBsvActivity();
        // The list is copied into an array at click time, so changes made to items after
        // construction still show. kind is not read here.
        ChoiceDialog.show2(activity != null ? activity : BsvActivity.current, items.toArray(new String[0]), new BillingDialogListener(dialog));
    }
}
