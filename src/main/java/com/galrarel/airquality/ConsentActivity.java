/*
 * Consent screen: it lays out the agreement texts, offers consent buttons whose set depends on
 * whether consent is required and already given, stores the choice through the application, and
 * then starts the last activity once. onCreate sets the flags, builds the views and wires four
 * ConsentClickListener modes. setPersonalisedAds records a choice, and refreshAds re-evaluates the
 * buttons and may leave the screen without a click. The consent flags are shared by updateButtons,
 * setPersonalisedAds and refreshAds.
 */
package com.galrarel.airquality;

import ads.AdsConsentManager;
import app.dialog.AppLog;
import app.dialog.BsvActivity;
import app.dialog.BsvStorage;
import app.dialog.ConsentClickListener;
import app.dialog.DialogNav;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ConsentActivity extends BsvActivity {

    public static final int DEFAULT_MODE = 0;

    @Override
    public final String getLogTag() {
        return "ConsentActivity";
    }


    /**
     * Set true in onCreate; while true, a personalised choice reaches updateAdsConsent and the
     * personalised button texts and in-ads button are offered.
     */
    public boolean consentForAdsPersonalised = false;
    /**
     * Captured from AdsConsentManager in onCreate; gates the paid non-ads button.
     */
    public boolean canRequestAds = true;
    public boolean yandexConsentNeeded = false;
    public boolean consentGiven = false;

    /**
     * true once the start after consent has been requested.
     */
    public boolean waitingForConsent = false;

    /**
     *  Start the last activity once, after consent
     *
     * @param from - reason
     */
    public final void waitAndStartAfterConsent(String from, boolean purchased) {
        // The flag is set before the start attempt and cleared only in onCreate, so if
        // startLastActivity returns false, later calls do nothing and the screen stays open. The
        // purchased argument is only logged.
        if (!waitingForConsent) {
            AppLog.trace(getLogTag(), "setWaitAndStartActivityAfterConsent always=" + purchased + " " + AppLog.truncate(15000, from));
            waitingForConsent = true;
            if (AirApplication.startLastActivity(this))
                finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            // These values are set before super.onCreate so they are already in place while the
            // base setup runs: no ads, no ad tracking, no widget loading, and no consent given
            // yet.
            waitingForConsent = false;
            adsNeeded = false;
            adsTracking = false;
            loadWidgetData = false;
            consentGiven = false;
            yandexConsentNeeded = true;
            consentForAdsPersonalised = true;
            canRequestAds = AdsConsentManager.canRequestAds();
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_consent);

            ((ImageView) findViewById(R.id.logo)).setImageResource(R.mipmap.ic_launcher);

            String appName = getResources().getText(R.string.app_name).toString();
            if (appName != null)
                setTextById(R.id.app, appName);

            // The EU TV notice is shown only on television devices, and only there does
            // initAgreement get it as its second text view; otherwise it gets null.
            setVisibleById(R.id.consentEUTV, BsvStorage.getInstance(null).isTelevision());
            initAgreement((TextView) findViewById(R.id.agreement), BsvStorage.getInstance(null).isTelevision() ? (TextView) findViewById(R.id.consentEUTV) : null, getResources().getString(R.string.textAgreementEUAsking), true);

            String moreInfoUrl = "https://policies.google.com/privacy?hl=" + DialogNav.getLanguageCode();
            BsvActivity.setAgreementText((TextView) findViewById(R.id.agreementGoogle),
                    getString(R.string.dataAgreementEUGoogleTitle),
                    getString(R.string.dataAgreementEUGoogle),
                    moreInfoUrl
            );

            // yandexConsentNeeded was set true above, so this block runs on every create; the link
            // drops the lang parameter when the language index is 1 and appends the language code
            // otherwise.
            if (yandexConsentNeeded) {
                String agreementEUYandex = getString(R.string.dataAgreementEUYandex);

                boolean russian = DialogNav.getLanguageIndex() == 1;
                String yandexInfoUrl = russian ? "https://yandex.com/legal/international_ads_privacy_policy" : "https://yandex.com/legal/international_ads_privacy_policy/?lang=" + DialogNav.getLanguageCode();

                BsvActivity.setAgreementText((TextView) findViewById(R.id.agreementYandex), getString(R.string.dataAgreementEUYandexTitle), agreementEUYandex, yandexInfoUrl);
            }
            setVisibleById(R.id.agreementYandex, yandexConsentNeeded);

            setVisibilityById(R.id.widgetTV, View.GONE);

            updateButtons(isConsentRequired());

            // Each listener gets this activity and a mode index from 0 to 3, one index per button.
            findViewById(R.id.btnPersonalized).setOnClickListener(new ConsentClickListener(this, 0));

            findViewById(R.id.btnPersonalizedInAds).setOnClickListener(new ConsentClickListener(this, 1));

            findViewById(R.id.btnPaidNonAds).setOnClickListener(new ConsentClickListener(this, 2));

            findViewById(R.id.showAgreement).setOnClickListener(new ConsentClickListener(this, 3));

        } catch (Throwable th) {
            AppLog.traceErrorWithToast(this, getLogTag(), "onCreate", th);
        }

    }

    /**
     * Update buton text/visibility
     */
    public final void updateButtons(boolean consentRequired) {

        // Traced cases: once consent is given, all three buttons are hidden and thanks and
        // purchaseButton are shown. If consent is required and not given, only btnPersonalized
        // shows, with the default text. Otherwise, with consentForAdsPersonalised true,
        // btnPersonalized gets the consent text, the in-ads button shows, and the paid button
        // shows only when canRequestAds is true.
        setTextOrHide(R.id.btnPersonalized, consentGiven ? null : getString(consentRequired || !consentForAdsPersonalised ? R.string.btnPersonalizedDefault : R.string.btnPersonalizedConsent));
        setTextOrHide(R.id.btnPersonalizedInAds, !consentGiven && !consentRequired && consentForAdsPersonalised ? getString(R.string.btnPersonalizedInAds) : null);
        setTextOrHide(R.id.btnPaidNonAds, !consentGiven && !consentRequired && canRequestAds ? getString(R.string.btnPaidNonAds) : null);
        setVisibleById(R.id.thanks, consentGiven);
        setVisibleById(R.id.purchaseButton, consentGiven);
        // showAgreement is hidden in every state, though onCreate binds a listener to it.
        setVisibleById(R.id.showAgreement, false);
    }

    public final void setPersonalisedAds(boolean personalized) {
        try {
            // Order matters: the consent time and the consent itself are stored first, then
            // consentGiven flips so updateButtons hides the choices, and only then is the next
            // activity started.
            long nowTime = System.currentTimeMillis();
            BsvStorage.getInstance(this).putLong("ConsentTime", nowTime);
            // Consent is stored as personalised only when both the tapped choice and
            // consentForAdsPersonalised are true.
            AirApplication.instance.updateAdsConsent(this, personalized && consentForAdsPersonalised);
            consentGiven = true;
            updateButtons(isConsentRequired());
            waitAndStartAfterConsent("setPersonalisedAds to=" + personalized + " consentForAdsPersonalised=" + consentForAdsPersonalised, false);
        } catch (Throwable ex) {
            AppLog.traceErrorWithToast(this, getLogTag(), "setPersonalisedAds ", ex);
        }

    }

    @Override
    public final void refreshAds() {
        super.refreshAds();
        boolean purchased = isConsentRequired();

        updateButtons(purchased);

        // True only when nothing is purchased and the stored AdsPesronalised value is 1; an absent
        // value counts as 1 through the default.
        boolean isAdsPesronalisedRequired = (!BsvStorage.getInstance(null).isPurchased(true, true, true) && BsvStorage.getInstance(null).getLong("AdsPesronalised", 1) == 1);

        // The screen is left without a click when consent is required, personalised ads are not
        // required, or a choice was made. For example, with nothing purchased, AdsPesronalised
        // absent, isConsentRequired false and no choice yet, the screen stays open.
        if (purchased || !isAdsPesronalisedRequired || consentGiven) {
            waitAndStartAfterConsent("from redresh. purchased=" + purchased + " isAdsPesronalisedRequired=" + isAdsPesronalisedRequired, false);
        }

        View adsView = findViewById(R.id.adView);
        // The ad view's top margin follows adCallback.top (the top inset), or 0 without a callback, and
        // is applied only for ConstraintLayout layout params.
        int margin = 0;
        if (adCallback != null)
            margin = adCallback.top;
        ViewGroup.LayoutParams lp = adsView == null ? null : adsView.getLayoutParams();
        if (lp instanceof androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) {
            ((androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) lp).setMargins(0, margin, 0, 0);
            adsView.setLayoutParams(lp);
        }
    }
}
