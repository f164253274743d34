/*
 * Maps a consent screen button to its effect through a fixed action code, with all state held in
 * ConsentActivity.
 */
package app.dialog;

import android.view.View;

import com.galrarel.airquality.AirApplication;
import com.galrarel.airquality.ConsentActivity;

public final class ConsentClickListener implements View.OnClickListener {
    public final ConsentActivity activity;
    public final int action;

    public ConsentClickListener(ConsentActivity consentActivity, int action) {
        this.action = action;
        this.activity = consentActivity;
    }

    @Override
    public final void onClick(View view) {
        // Code 0 enables personalised ads and 1 disables them. Code 2 unregisters the activity
        // from billing, and any other code leaves the consent flow and closes the activity.
        switch (action) {
            case 0:
                activity.setPersonalisedAds(true);
                break;
            case 1:
                activity.setPersonalisedAds(false);
                break;
            case 2:
                try {
                    AppLog.trace("ConsentActivity", "purchase");
                    AirApplication.instance.getBilling().removeListener(activity);
                } catch (Throwable ex) {
                    AppLog.traceErrorWithToast(activity, "ConsentActivity", "purchase", ex);
                }
                break;
            default:
                activity.waitAndStartAfterConsent("cancel_button", true);
                activity.finish();
                break;
        }
    }
}
