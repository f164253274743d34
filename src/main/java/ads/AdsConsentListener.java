/*
 * Receives the consent outcome from AdsConsentManager.update and makes the given activity reload
 * its ads; personalised is only logged.
 */
package ads;

import app.dialog.AppLog;
import app.dialog.BsvActivity;

/**
 * Registers itself with the manager on creation and redraws the activity's ads once the consent
 * outcome is known.
 */
public final class AdsConsentListener {
    public final AdsConsentManager manager;

    public AdsConsentListener(AdsConsentManager manager) {
        this.manager = manager;
        // Creating a listener replaces any earlier one on the manager, and update calls only that
        // one.
        manager.listener = this;
    }

    public void onConsentUpdated(BsvActivity activity, boolean personalised) {
        AppLog.trace("AdsConsent", "onConsentUpdated personalised=" + personalised);
        if (activity != null) {
            // A failing refresh is logged and swallowed, so a consent update never throws back
            // into the manager.
            try {
                activity.refreshAds();
            } catch (Throwable e) {
                AppLog.traceError("AdsConsent", "onConsentUpdated refreshAds", e);
            }
        }
    }
}
