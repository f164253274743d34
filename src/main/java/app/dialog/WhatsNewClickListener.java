/*
 * Click handler for WhatsNewDialog buttons, where the action passed at construction chooses
 * postponing, removing ads, opening the store, or sending a report.
 */
package app.dialog;

import android.app.Application;
import android.view.View;

import com.galrarel.airquality.AirApplication;

public final class WhatsNewClickListener implements View.OnClickListener {
    public final int action;
    public final WhatsNewDialog dialog;

    public WhatsNewClickListener(WhatsNewDialog whatsNewDialog, int action) {
        this.action = action;
        this.dialog = whatsNewDialog;
    }

    @Override
    public final void onClick(View view) {
        // Actions 0–2 dismiss the dialog. Any other action sends a
        // report and leaves the dialog open.
        WhatsNewDialog whatsNewDialog = this.dialog;
        Application application = null;
        switch (action) {
            case 0:
                AppLog.trace("BsvDialogWhatNews", "click Later");
                // Stores now plus 86400000 ms, exactly 24 hours: a click at t=0 saves LaterTime
                // 86400000.
                BsvStorage.getInstance(whatsNewDialog.getContext()).putLong("LaterTime", System.currentTimeMillis() + 86400000);
                whatsNewDialog.dismiss();
                return;
            case 1:
                AppLog.trace("BsvDialogWhatNews", "click removeAds");
                // getBsvActivity returns null when the host is not a BsvActivity, in which case
                // the dialog is dismissed without further action.
                if (whatsNewDialog.getBsvActivity() != null) {
                    BsvActivity bsvActivity = whatsNewDialog.getBsvActivity();
                    if (bsvActivity != null) {
                        bsvActivity.removeAds();
                    }
                }
                whatsNewDialog.dismiss();
                return;
            case 2:
                AppLog.trace("BsvDialogWhatNews", "click SendReview");
                if (whatsNewDialog.getBsvActivity() != null) {
                    Application application2 = whatsNewDialog.getBsvActivity().getApplication();
                    if (application2 != null) {
                        // The store is opened only when the host's application is an
                        // AirApplication.
                        if (application2 instanceof AirApplication) {
                            application = (AirApplication) application2;
                        }
                        if (application != null) {
                            DialogNav.runPlayMarket((AirApplication) application2);
                        }
                    }
                }
                whatsNewDialog.dismiss();
                return;
            default:
                BsvActivity bsvActivity2 = whatsNewDialog.getBsvActivity();
                AppLog.sendTechnicalReport(bsvActivity2, "From what news", null);
                return;
        }
    }
}
