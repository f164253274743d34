/*
 * Routes the answer of a consent request either to AdsConsentManager.update (success) or to
 * CallbackDispatcher.onConsentUpdateFailed (failure), depending on index and on whether an error
 * came with it.
 */
package ads;

import app.consent.ConsentError;
import app.core.CallbackDispatcher;
import app.dialog.BsvActivity;

/**
 * Index 0 receives an updated consent, index 1 a failed request (handed to
 * CallbackDispatcher.onConsentUpdateFailed).
 */
public final class AdsConsentCallback {
    public final AdsConsentManager manager;
    public final int index;

    public AdsConsentCallback(AdsConsentManager manager, int index) {
        this.manager = manager;
        this.index = index;
    }

    public void onResult(BsvActivity activity, ConsentError error) {
        // An index-1 callback always reports failure, even when error is null, which is then
        // replaced by ConsentError(-1, null); index 0 reports failure only when an error is given.
        if (index == 1 || error != null) {
            new CallbackDispatcher(0, manager, activity).onConsentUpdateFailed(error != null ? error : new ConsentError(-1, null));
        } else {
            manager.update(activity, false);
        }
    }
}
