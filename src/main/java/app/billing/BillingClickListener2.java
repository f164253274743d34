/*
 * Handles a tap on a billing or ads view by branching on an action code fixed at construction.
 * Code 0 sends a VIEW intent for the store details page of a package, restricted to the store app,
 * and logs either the launched URL or any thrown error. Every other code opens the privacy policy
 * URL of the current activity.
 */
package app.billing;

import app.dialog.AppLog;
import app.dialog.BsvActivity;
import app.dialog.DialogNav;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.galrarel.airquality.AirApplication;
import com.galrarel.bsvbilling.BsvBillingViewAds;
import com.google.android.gms.internal.ads.Np;

public final class BillingClickListener2 implements View.OnClickListener {
    /**
     * Only 0 is treated specially; any other value, including negatives, falls to the privacy
     * policy branch.
     */
    public final int action;
    public final BsvBillingViewAds ads;

    public BillingClickListener2(BsvBillingViewAds ads, int action) {
        this.action = action;
        this.ads = ads;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        BsvBillingViewAds ads = this.ads;
        switch (action) {
            case 0: {
                // Opens the store page of the app in Google Play.
                Context context = ads.getContext();
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    String packageName = "com.example.WeatherClock.free";
                    if (TextUtils.isEmpty("com.example.WeatherClock.free")) {
                        packageName = DialogNav.getAppPackageName(AirApplication.contextOrDefault(context));
                    }
                    String url = null;
                    if (!TextUtils.isEmpty(packageName)) {
                        url = Np.i("https://play.google.com/store/apps/details?id=", packageName);
                        if (!TextUtils.isEmpty(null)) {
                            url = Np.i(url, "&utm_source=null");
                        }
                    }
                    intent.setData(Uri.parse(url));
                    // Restricting the intent to the store app means startActivity throws if that
                    // app is absent; the catch below logs the error instead of letting it escape
                    // the click.
                    intent.setPackage("com.android.vending");
                    AirApplication.contextOrDefault(context).startActivity(intent);
                    // Reached only after startActivity returns, so a failed launch is logged
                    // through the error path rather than here.
                    AppLog.trace("BsvBase", "runGooglePlayMarket " + AppLog.truncate(15000, url));
                } catch (Throwable e) {
                    AppLog.traceError("BsvBase", "runGooglePlayMarket", e);
                }
                return;
            }
            default: {
                String uri = DialogNav.getPrivacyPolicyUrl(BsvActivity.current);
                DialogNav.openUrl(ads.getContext(), uri);
                return;
            }
        }
    }
}
