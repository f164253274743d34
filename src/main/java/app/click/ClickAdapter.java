/*
 * One OnClickListener class whose kind decides both the action and what payload must be: a url
 * String for 6, an AdViewHolder for 7, a BaseDialogFragment for 9 and an Activity for 10 and 11.
 * The payload is cast without checks, so a kind paired with the wrong payload type throws
 * ClassCastException on click. Unknown kinds only log an error.
 */
package app.click;

import android.view.View;

import app.dialog.AdViewHolder;
import app.dialog.AppLog;
import app.dialog.BaseDialogFragment;
import app.dialog.DialogNav;
import app.dialog.EventListener;

/**
 * Click listener picked by kind: 6 opens the url payload, 7 hands a list row (AdViewHolder) to its
 * model, 9 closes a BaseDialogFragment.
 */
public final class ClickAdapter implements View.OnClickListener {
    public final int kind;
    public final Object payload;

    public ClickAdapter(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 6: {
                String url = (String) payload;
                AppLog.trace("BsvActivity", "initAgreement on click " + AppLog.truncate(15000, url));
                DialogNav.openUrl(view.getContext(), url);
                return;
            }
            case 7: {
                AdViewHolder holder = (AdViewHolder) payload;
                EventListener model = holder.model;
                // The row reports its current position, key, first line and item to the model.
                if (model != null) {
                    // findPosition is called at click time rather than when the listener is set,
                    // so rows that moved report their new place.
                    model.onEvent(holder.findPosition(), holder.header, holder.line1, holder.itemKey);
                } else {
                    AppLog.trace(holder.getLogTag(), "onClick no model");
                }
                return;
            }
            case 9: {
                BaseDialogFragment dialog = (BaseDialogFragment) payload;
                try {
                    AppLog.trace(dialog.getLogTag(), "close");
                    // dismissAllowingStateLoss lets the close go through even after the host saved
                    // its state, where a plain dismiss would throw; any other failure is logged.
                    dialog.dismissAllowingStateLoss();
                } catch (Throwable e) {
                    AppLog.traceError(dialog.getLogTag(), "close", e);
                }
                return;
            }
            case 10: {
                // Share button of the splash screen (SplashActivity): offers the app's store link.
                android.app.Activity activity = (android.app.Activity) payload;
                AppLog.trace("SplashActivity", "share");
                // The first two content arguments are null, so only the web store link from
                // getWebMarketUrl and the app name string are passed to the share.
                DialogNav.shareBitmap(activity, null, null, DialogNav.getWebMarketUrl(activity),
                        activity.getString(com.galrarel.airquality.R.string.app_name));
                return;
            }
            case 11: {
                // Close button of the web screen (BsvWebActivity).
                android.app.Activity activity = (android.app.Activity) payload;
                AppLog.trace(AppLog.identify(activity, "BsvWebActivity"), "close");
                activity.finish();
                return;
            }
            default:
                AppLog.traceError("ClickAdapter", "no action for kind " + kind, null);
        }
    }
}
