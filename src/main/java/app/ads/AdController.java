/*
 * Drives banner and rewarded ads from one ad SDK on top of AdBanner, using the inherited
 * container, adUnitId, sdkInited and sdkReady fields. initSdk pushes the stored personalisation
 * consent and starts MobileAds. shouldLoad then builds and requests a banner sized to the screen
 * width, and onPurchaseChanged tears it down again so a later shouldLoad can rebuild it. loadAd
 * creates a single rewarded loader and sends its first request; AdEventListener reports the
 * outcome by writing rewardedAd and rewardedLoading. The last consent value sits in a static field
 * shared by every instance.
 */
package app.ads;

import app.bridge.CallbackHolder;
import app.dialog.AdBanner;
import app.dialog.BsvStorage;
import app.dialog.AppLog;
import app.dialog.BsvActivity;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.airquality.AirApplication;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

public final class AdController extends AdBanner
{
    /**
     * Last consent value sent to the SDK: 1 for personalised, 0 for not, and -1 before any call,
     * so the first updatePersonalisedAds always reaches setUserConsent. Because it is static, all
     * instances share it.
     */
    public static int lastPersonalised = -1;

    public BannerAdView bannerView;
    /**
     * Size of the current banner, set after shouldLoad issues the banner request and cleared
     * together with bannerView in onPurchaseChanged.
     */
    public BannerAdSize bannerSize;

    public RewardedAdLoader rewardedLoader;
    /**
     * Filled by AdEventListener when a rewarded ad arrives; isRewardedReady needs it non-null.
     */
    public RewardedAd rewardedAd;
    public String rewardedAdUnitId;
    /**
     * True from the moment loadAd starts a rewarded request until the listener reports success or
     * failure, or until creating the loader throws; loadAd refuses to start while it is set.
     */
    public boolean rewardedLoading;


    @Override
    public final String toString()
    {
        try
        {
            // Any failure is logged and its message returned instead, which may be null.
            return super.toString() + " isAdsPesronalisedLast="+ lastPersonalised + " AdSize=" + (bannerSize == null ? "null" : bannerSize.toString());
        }
        catch (Throwable error)
        {
            AppLog.traceError(getAdName(), "toString", error);
            return error.getMessage();
        }
    }

    public final boolean isRewardedReady()
    {
        // All four must hold: the SDK is initialised, the base class allows ads, an ad has been
        // received and a loader exists.
        return sdkInited && isAdAllowed() && rewardedAd != null && rewardedLoader != null;
    }

    /**
     * Returns true once a request has been sent, not once an ad is available; the outcome arrives
     * later through the loader's AdEventListener. Call this to retry after a failure, because
     * loadAd will not create the loader a second time.
     */
    public final boolean loadRewardedAd()
    {
        if (rewardedLoader == null || TextUtils.isEmpty(rewardedAdUnitId))
        {
            return false;
        }

        final AdRequestConfiguration adRequestConfiguration = new AdRequestConfiguration.Builder(rewardedAdUnitId).build();
        rewardedLoader.loadAd(adRequestConfiguration);// Send the ad request.
        AppLog.trace(getAdName(), "loadRewardedAd");
        return true;
    }

    /**
     * Maps the stored flag to 1 or 0 and calls setUserConsent only when that differs from
     * lastPersonalised. Example: a stored 2 gives true and 1, so with lastPersonalised at -1
     * consent is set to true, and a later call with 2 still stored does nothing. A missing key
     * reads as 0 and gives false. The from text only goes into the log.
     */
    public final void updatePersonalisedAds(final String from)
    {
        // Only values other than 0 and 1 enable personalised ads
        final long value = BsvStorage.getInstance(null).getLong("AdsPesronalised", 0L);
        final boolean isPesronalised = value != 0L && value != 1L;
        final int personalised = isPesronalised ? 1 : 0;
        if (personalised != lastPersonalised)
        {
            AppLog.trace(getAdName(), "setAdsPesronalised to " + isPesronalised + " last=" + lastPersonalised + " from " + AppLog.truncate(15000, from));
            // Recorded before the SDK call, so if setUserConsent throws it is not retried on later
            // calls with the same value.
            lastPersonalised = personalised;
            try
            {
                MobileAds.setUserConsent(isPesronalised);
            }
            catch (Throwable error)
            {
                AppLog.traceError(getAdName(), "setAdsPesronalised ", error);
            }
        }
    }

    /**
     * Builds and requests a banner only when a container exists, the SDK is initialised, no banner
     * exists yet and adUnitId is non-empty. Returns true only when the request was issued; any
     * exception is logged and gives false.
     */
    @Override
    public final boolean shouldLoad(BsvActivity activity)
    {
        if (container != null)
        {
            if (sdkInited)
            {
                if (bannerView == null)
                {
                    if (!TextUtils.isEmpty(adUnitId))
                    {
                        try
                        {
                            container.removeAllViews();
                            bannerView = null;
                            container.setVisibility(View.VISIBLE);
                            final DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                            BannerAdSize bannerAdSize = null;
                            // Keeps the division below away from a zero or near-zero density.
                            // Width in dp is widthPixels / density, rounded: 1080 px at density
                            // 2.75 gives 392.7, so 393.
                            if (displayMetrics != null && !(displayMetrics.density <= 0.00001f))
                            {
                                bannerAdSize = BannerAdSize.stickySize(activity, Math.round(displayMetrics.widthPixels / displayMetrics.density));
                            }
                            if (bannerAdSize != null)
                            {
                                updatePersonalisedAds("addBanner");
                                final ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                                if (layoutParams != null && displayMetrics != null)
                                {
                                    layoutParams.height = bannerAdSize.getHeightInPixels(activity);
                                    // With heightPixels 2400 the limit is 610, so a 700 px banner
                                    // is cut to 600 while a 605 px banner is kept. A height of 0
                                    // or less leaves the layout params unapplied.
                                    if (layoutParams.height > 0)
                                    {
                                        // Limit the banner to a quarter of the screen height
                                        if (layoutParams.height > (displayMetrics.heightPixels / 4 + 10))
                                        {
                                            layoutParams.height = displayMetrics.heightPixels / 4;
                                        }
                                        container.setLayoutParams(layoutParams);
                                    }
                                }

                                final BsvStorage policy = BsvStorage.getInstance(activity);
                                // A stored AdsBannerID replaces adUnitId and stays in the field
                                // for later calls. The emptiness check above ran on the previous
                                // value, so adUnitId must already be non-empty before this
                                // override can take effect.
                                final String newadUnitId = policy.getString("AdsBannerID", null);
                                if (!TextUtils.isEmpty(newadUnitId))
                                {
                                    adUnitId = newadUnitId;
                                }

                                bannerView = new BannerAdView(container.getContext());
                                bannerView.setAdUnitId(adUnitId);
                                refreshColors();
                                bannerView.setPadding(0, 0, 0, 0);
                                container.addView(bannerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                bannerView.setAdSize(bannerAdSize);

                                // Mode 1 marks banner events, so a banner failure is only logged
                                // and leaves the rewarded state alone.
                                bannerView.setBannerAdEventListener(new AdEventListener(this, 1));
                                final AdRequest request = new AdRequest.Builder().build();
                                bannerView.loadAd(request);

                                // Assigned last, so it stays unset if any earlier step threw.
                                bannerSize = bannerAdSize;
                                AppLog.trace("YandexAds", "addBanner OK " + this);
                                return true;
                            }
                        }
                        catch (Throwable error)
                        {
                            AppLog.traceError("YandexAds", "addBanner " + this, error);
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final int measureHeight()
    {
        // Returns 0 without a banner, and also for a banner not yet laid out, because
        // View.getHeight reports 0 before layout.
        return bannerView == null ? 0 : bannerView.getHeight();
    }

    @Override
    public final String getAdName()
    {
        return AppLog.identify(this, "YandexAds");
    }

    /**
     * Starts rewarded ads at most once per instance, and refuses while the SDK is not ready, a
     * request is in flight or a loader already exists. AdsRewardedEnabled defaults to 1, so only a
     * stored 0 turns rewarded ads off. Returns the result of loadRewardedAd, which is true when
     * the first request was sent.
     */
    @Override
    public final boolean loadAd(BsvActivity activity)
    {
        if (!sdkReady || rewardedLoading || rewardedLoader != null)
        {
            return false;
        }

        final BsvStorage policy = BsvStorage.getInstance(null);
        final boolean enabled = policy.getInt("AdsRewardedEnabled", 1) != 0;
        if (!enabled)
        {
            return false;
        }

        rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";

        if (!TextUtils.isEmpty(rewardedAdUnitId))
        {
            try
            {
                AppLog.trace(getAdName(), "initRewardedAd started");
                // Cleared again by the listener on success or failure, or by the catch below.
                rewardedLoading = true;

                rewardedLoader = new RewardedAdLoader(AirApplication.contextOrDefault(null));
                rewardedLoader.setAdLoadListener(new AdEventListener(this, 0));
                return loadRewardedAd();
            }
            catch (Throwable error)
            {
                rewardedLoading = false;
                AppLog.traceError(getAdName(), "initRewardedAd", error);
            }
        }

        return false;
    }

    @Override
    public final void initSdk(BsvActivity activity)
    {
        AppLog.trace("YandexAds", "onInit started ");
        // Consent is pushed before MobileAds.initialize so the SDK starts with the stored choice.
        updatePersonalisedAds("onInit");

        MobileAds.initialize(activity, new CallbackHolder(this, activity));
    }

    @Override
    public final void applyColor(int backgroundColor)
    {
        // Does nothing until a banner exists.
        if (bannerView != null)
        {
            bannerView.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Clears the banner fields before calling destroy. If destroy throws, shouldLoad still sees no
     * banner and can build a new one. Views are removed only when there was a banner, but the
     * container is hidden either way.
     */
    @Override
    public final void onPurchaseChanged()
    {
        try
        {
            final BannerAdView bannerViewLocal = bannerView;
            if (bannerViewLocal != null)
            {
                bannerView = null;
                bannerSize = null;
                try
                {
                    bannerViewLocal.destroy();
                    traceBannerAt("removeBanner OK " + this, true);
                }
                catch (Throwable error)
                {
                    AppLog.traceError("YandexAds", "removeBanner destroy " + this, error);
                }
            }
            if (container != null && bannerViewLocal != null)
            {
                container.removeAllViews();
            }
            if (container != null)
            {
                container.setVisibility(View.GONE);
            }
            this.updateLabel();
        }
        catch (Throwable error)
        {
            AppLog.traceError(getAdName(), "removeBanner " + this, error);
        }
    }
}
