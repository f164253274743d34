/*
 * Tracks the process's ads-consent request and decides whether ads may be requested.
 * requestConsent stamps lastRequestTime and answers through secondCallback, whose
 * AdsConsentCallback passes a failure on to CallbackDispatcher; update is the success path, which
 * tells the AdController of AirApplication and then the listener. log keeps the last message and
 * is the only place here that sets failed, which makes canRequestAds return false from then on.
 */
package ads;

import app.ads.AdController;
import app.consent.ConsentError;
import app.dialog.AppLog;
import app.dialog.BsvActivity;

import com.galrarel.airquality.AirApplication;

/**
 * Asks for the ads consent at most once per process (AirApplication.updateAdsConsent creates the
 * single instance). This build carries no consent service, so a request is answered at once
 * through secondCallback with a failure, which leaves the ads non-personalised.
 */
public final class AdsConsentManager {
    /**
     * Not assigned in this class; canRequestAds treats a null instance as allowing ads.
     */
    public static AdsConsentManager instance = null;

    public AdsConsentListener listener;
    /** Index 0: the consent information was updated. */
    public AdsConsentCallback firstCallback;
    /** Index 1: the consent request failed. */
    public AdsConsentCallback secondCallback;
    /** When consent was last requested, 0 if never. */
    public long lastRequestTime = 0L;
    /**
     * Last text passed to log, shown by toString for diagnostics.
     */
    public String lastLog;
    /** Set once a consent request has failed. */
    public boolean failed = false;

    /**
     * Ads may be requested until a consent request of this process has failed.
     */
    public static boolean canRequestAds() {
        AdsConsentManager manager = instance;
        // No instance yet means ads are allowed; once failed is set it stays set, since nothing
        // here clears it.
        return manager == null || !manager.failed;
    }

    /**
     * True once consent has been requested in this process.
     */
    public boolean isConsentHandled(BsvActivity activity) {
        return lastRequestTime != 0L;
    }

    /**
     * force asks again even after an earlier request.
     */
    public void requestConsent(BsvActivity activity, boolean force) {
        // Without force a repeated call is ignored once lastRequestTime is non-zero, so the
        // callback runs at most once unless forced.
        if (!force && lastRequestTime != 0L) {
            return;
        }
        // The time is stored before the callback runs, so a call made from inside the callback
        // already sees the request as handled and returns.
        lastRequestTime = System.currentTimeMillis();
        log("createConsent requestConsentInfoUpdate activity=" + (activity == null ? "null" : activity.getLogTag()), true);
        // With no secondCallback set, the request only records the time and a log line and
        // delivers no outcome.
        AdsConsentCallback callback = secondCallback;
        if (callback != null) {
            callback.onResult(activity, new ConsentError(0, "no consent service in this build"));
        }
    }

    public void log(String text, boolean ok) {
        lastLog = text;
        if (!ok) {
            // Only a false ok sets failed; a later successful log does not clear it.
            failed = true;
        }
        AppLog.traceMaybeError("AdsConsent", text, !ok);
    }

    /**
     * Hands the consent outcome to the ads controller and the listener.
     */
    public void update(BsvActivity activity, boolean personalised) {
        log("update personalised=" + personalised, true);
        AirApplication app = AirApplication.instance;
        // The application or its ads controller may be missing; then only the listener is told.
        AdController ads = app == null ? null : app.galrarelAds;
        if (ads != null) {
            ads.updatePersonalisedAds("consent update");
        }
        AdsConsentListener l = listener;
        if (l != null) {
            l.onConsentUpdated(activity, personalised);
        }
    }

    @Override
    public String toString() {
        return "AdsConsentManager{lastRequestTime=" + lastRequestTime + ", lastLog=" + lastLog + "}";
    }
}
