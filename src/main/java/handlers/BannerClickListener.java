/*
 * Dispatches banner clicks by kind. Every click is logged under the banner's ad name, and only
 * kind 3 triggers an action. The banner must be non-null, because both branches ask it for its
 * name.
 */
package handlers;

import android.view.View;

import app.dialog.AdBanner;
import app.dialog.AppLog;
import app.dialog.BsvActivity;

/**
 * Clicks on an ad banner's views. Kind 3 is the label above the banner: it offers the purchase
 * that removes the ads (BsvActivity.removeAds).
 */
public final class BannerClickListener implements View.OnClickListener {
    public final int kind;
    public final AdBanner banner;
    public final BsvActivity activity;

    public BannerClickListener(int kind, AdBanner banner, BsvActivity activity) {
        this.kind = kind;
        this.banner = banner;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 3:
                AppLog.trace(banner.getAdName(), "label click");
                // With no activity, a label click is only logged and nothing is offered.
                if (activity != null) {
                    activity.removeAds();
                }
                return;
            default:
                // Kinds other than 3 do nothing except log an error.
                AppLog.traceError(banner.getAdName(), "no click action for kind " + kind, null);
        }
    }
}
