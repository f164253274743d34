/*
 * One click listener class for the RuStore purchase dialog, with the action fixed at construction,
 * so each button gets its own instance. Slot, link and close actions act on the dialog directly,
 * while reload and buy go through the PurchaseLoader singleton, which redraws the dialog again as
 * its requests finish.
 */
package billing;

import android.view.View;

import app.dialog.AppLog;
import app.dialog.BsvActivity;
import app.dialog.DialogNav;

/**
 * Clicks of the RuStore purchase dialog. 0, 7 and 8 select product slots 0, 1 and 2; 1 opens the
 * terms of use, 2 the privacy policy; 3 closes; 4 reloads the store state; 6 buys the selected
 * product; any other action sends the technical report.
 */
public final class BillingClickListener implements View.OnClickListener {
    public final BillingDialog dialog;
    public final int action;

    public BillingClickListener(BillingDialog dialog, int action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                dialog.selectSlot(0);
                return;
            case 7:
                dialog.selectSlot(1);
                return;
            case 8:
                dialog.selectSlot(2);
                return;
            case 1:
                // BsvActivity.current supplies the activity used to pick the url, while the
                // dialog's context opens it.
                DialogNav.openUrl(dialog.getContext(), DialogNav.getTermsOfUseUrl(BsvActivity.current));
                return;
            case 2:
                DialogNav.openUrl(dialog.getContext(), DialogNav.getPrivacyPolicyUrl(BsvActivity.current));
                return;
            case 3:
                dialog.dismiss();
                return;
            case 4:
                // reload passes true, which later forces refreshPurchases after a successful
                // authorization; the direct refresh here runs even when reload returns early, for
                // example with no client.
                PurchaseLoader.getInstance().reload(dialog.getContext(), true);
                dialog.refresh();
                return;
            case 6: {
                int slot = dialog.selectedSlot;
                // An out-of-range slot, including -1, or an empty slot only logs, and nothing is
                // bought.
                PurchaseItem item = slot >= 0 && slot < dialog.productSlots.length ? dialog.productSlots[slot] : null;
                if (item == null) {
                    AppLog.trace("RuStoreBillingDialog", "purchase: no product in slot " + slot);
                    return;
                }
                PurchaseLoader.getInstance().purchase(dialog.getContext(), item, new BillingDialogListener(dialog));
                return;
            }
            default:
                AppLog.sendTechnicalReport(BsvActivity.current, "From billing", null);
        }
    }
}
