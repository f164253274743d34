/*
 * Base for one banner ad slot: it finds a FrameLayout container and an optional TextView label in
 * an activity, decides whether ads are allowed, and drives the subclass hooks for SDK setup,
 * loading, color and height. init stores the ids and calls refresh, which may be called again at
 * any time and redoes its work only when the allowed state differs from lastPurchased. The static
 * SDK flags are shared by all banners, and the trace helpers keep the latest messages for
 * toString.
 */
package app.dialog;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.internal.ads.Np;

import handlers.BannerClickListener;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;

import java.util.Date;
import java.util.Objects;

public abstract class AdBanner {
    /**
     * Shared by every banner: sdkInited is set before the first initSdk attempt, and refresh loads
     * only when sdkReady is true and waitingForInit is false.
     */
    public static boolean sdkInited = false;
    public static boolean sdkReady = false;
    public static boolean waitingForInit = false;
    public String adUnitId;
    public boolean enabled = false;
    public FrameLayout container;
    public BsvCallbacks labelSource;
    public int containerId = 0;
    public int labelId = 0;
    public boolean labelVisible = true;
    /**
     * Ad state seen by the last completed refresh: 0 allowed, 1 blocked, -1 unknown, which forces
     * the next refresh to redo its work.
     */
    public int lastPurchased = -1;
    public TextView label;
    public int lastHeight = 0;
    /**
     * 1 applies the top inset to the container and 2 the bottom inset; other values apply neither.
     */
    public int insetMode = 0;
    public Insets insets;
    /**
     * Last wait message, kept so that an unchanged one is not traced again.
     */
    public String lastStatus;
    public String refreshTrace = "no init";
    public String bannerTrace = "no init";

    /**
     * Ads are allowed only when enabled is set and the BsvStorage isPurchased check returns false.
     */
    public final boolean isAdAllowed() {
        if (!this.enabled || BsvStorage.getInstance(null).isPurchased(true, true, true)) {
            return false;
        }
        return true;
    }

    public final boolean isAdBlocked() {
        return !isAdAllowed();
    }

    /**
     * An empty adUnitId or a zero containerId returns false and changes nothing. Otherwise the
     * cached views and lastPurchased are cleared, so refresh looks the views up again and cannot
     * take its early return.
     */
    public final boolean init(BsvActivity activity, boolean enabled, int containerId, int labelId, String adUnitId, BsvCallbacks labelSource) {
        if ((!TextUtils.isEmpty(adUnitId)) && (containerId != 0)) {
            this.enabled = !enabled;
            this.adUnitId = adUnitId;
            this.containerId = containerId;
            this.labelId = labelId;
            this.labelSource = labelSource;
            this.lastPurchased = -1;
            this.container = null;
            this.label = null;
            return refresh(activity);
        }
        return false;
    }

    public void onPrepare(BsvActivity activity) {
    }

    public abstract boolean shouldLoad(BsvActivity activity);

    public abstract void initSdk(BsvActivity activity);

    public abstract boolean loadAd(BsvActivity activity);

    public abstract void applyColor(int i);

    public abstract void onPurchaseChanged();

    public abstract int measureHeight();

    // Finds the container and label views, initializes the SDK once and loads the ad when allowed.
    public final boolean refresh(BsvActivity activity) {
        try {
            int purchased = isAdBlocked() ? 1 : 0;
            int height = measureHeight();
            // Height changes are traced and stored on every call, even when the ad state has not
            // changed.
            if (height != this.lastHeight) {
                traceBannerAt("refresh. oldH=" + this.lastHeight + " newH=" + height, true);
                this.lastHeight = height;
            }
            // Work is done only when the state differs from lastPurchased; otherwise the call
            // returns true at once.
            if (this.lastPurchased != purchased) {
                FrameLayout container = this.container;
                View labelView = null;
                if (container == null) {
                    int containerId = this.containerId;
                    View containerView;
                    if (containerId == 0) {
                        containerView = null;
                    } else {
                        containerView = activity.findViewById(containerId);
                    }
                    if (containerView != null) {
                        // A container that is not a FrameLayout is hidden and left unset, so a
                        // later refresh looks it up again.
                        if (!(containerView instanceof FrameLayout)) {
                            containerView.setVisibility(View.GONE);
                        } else {
                            this.container = (FrameLayout) containerView;
                            this.lastPurchased = -1;
                        }
                    }
                }
                if (this.label == null) {
                    int labelId = this.labelId;
                    if (labelId != 0) {
                        labelView = activity.findViewById(labelId);
                    }
                    if (labelView != null) {
                        if (!(labelView instanceof TextView)) {
                            labelView.setVisibility(View.GONE);
                        } else {
                            TextView textView = this.label = (TextView) labelView;
                            this.lastPurchased = -1;
                            textView.setOnClickListener(new BannerClickListener(3, this, activity));
                            // The label gets the stored insets here because setInsets may have run
                            // before the label was found.
                            setInsets(this.insets);
                        }
                    }
                }
                // With neither view found, lastPurchased is left as it is, so the next refresh
                // tries again.
                if (this.container == null && this.label == null) {
                    return false;
                }
                if (purchased != 0) {
                    onPurchaseChanged();
                }
                updateLabel();
                if (!isAdBlocked()) {
                    // sdkInited is set before initSdk runs, so initialization is attempted only
                    // once even if it throws. A throw clears waitingForInit, while a call that
                    // returns leaves it true, so this refresh falls through to the wait branch.
                    if (!sdkInited) {
                        waitingForInit = true;
                        sdkInited = true;
                        try {
                            AppLog.trace(getAdName(), "will init SDK");
                            initSdk(activity);
                        } catch (Throwable e) {
                            AppLog.traceError(getAdName(), "init", e);
                            waitingForInit = false;
                        }
                    }
                    // Recording purchased here makes later calls with the same state return early;
                    // the load hooks run only when ads are allowed, in the order shouldLoad,
                    // loadAd, onPrepare.
                    if (!waitingForInit && sdkReady) {
                        traceBannerAt("refresh. isPurchased=" + purchased + " mPurchasedLast=" + this.lastPurchased, true);
                        this.lastPurchased = purchased;
                        if (purchased == 0) {
                            shouldLoad(activity);
                            loadAd(activity);
                            onPrepare(activity);
                        }
                        return true;
                    }
                }
                String status = "refresh. wait for init.  isPurchased=" + purchased + " mPurchasedLast=" + this.lastPurchased + " consent=" + activity.isConsentRequired();
                if (!Objects.equals(status, this.lastStatus)) {
                    traceBannerAt(status, true);
                }
                this.lastStatus = status;
                // Example: with the SDK not ready, ads allowed and lastPurchased -1, the status is
                // traced once, lastPurchased stays -1 and the next refresh retries. When ads are
                // blocked the state is recorded instead, so a blocked banner stops retrying until
                // the state changes.
                if (!isAdAllowed()) {
                    this.lastPurchased = purchased;
                }
                return false;
            }
            return true;
        } catch (Throwable e) {
            traceException("refresh", e);
            return false;
        }
    }

    public final void refreshColors() {
        // Colors are applied only once a container exists, the SDK has been started and ads are
        // allowed; the label is recolored only while labelVisible is true.
        if (this.container != null && sdkInited && isAdAllowed()) {
            View frame = this.container;
            if (frame != null) {
                try {
                    int color = frame.getResources().getColor(2131099729);
                    applyColor(color);
                    this.container.setBackgroundColor(color);
                    TextView textView = this.label;
                    if (textView != null && this.labelVisible) {
                        View frame2 = this.container;
                        textView.setTextColor(frame2 != null ? frame2.getResources().getColor(2131099771) : -1);
                        this.label.setBackgroundColor(color);
                        return;
                    }
                } catch (Throwable e) {
                    traceException("refreshColors", e);
                }
            }
        }
    }

    /**
     * The insets are stored first so that a label found later by refresh gets the same margins;
     * any failure is only traced.
     */
    public final void setInsets(Insets insets) {
        this.insets = insets;
        try {
            applyMargins(insets, this.container, false);
            applyMargins(insets, this.label, true);
        } catch (Throwable e) {
            AppLog.traceError(getAdName(), "setInsets", e);
        }
    }

    /**
     * Only ConstraintLayout params are changed. Left and right insets always apply. Top applies only to
     * the container in insetMode 1, and bottom only in insetMode 2, so the label never gets a top
     * or bottom margin.
     */
    public final void applyMargins(Insets values, View view, boolean isLabel) {
        ViewGroup.LayoutParams params;
        if (view == null) {
            params = null;
        } else {
            params = view.getLayoutParams();
        }
        if (params instanceof ConstraintLayout.LayoutParams) {
            // Example with insets left 10, top 20, right 30, bottom 40 and insetMode 1: the
            // container gets margins 10, 20, 30, 0 and the label gets 10, 0, 30, 0.
            int top = values != null && !isLabel && this.insetMode == 1 ? values.top : 0;
            int left = values == null ? 0 : values.left;
            int right = values == null ? 0 : values.right;
            int bottom = values != null && !isLabel && this.insetMode == 2 ? values.bottom : 0;
            ((ConstraintLayout.LayoutParams) params).setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }

    /**
     * When ads are allowed the label is shown with a fixed string resource. When ads are blocked,
     * a label with labelVisible true is hidden, and one with labelVisible false shows the
     * labelSource title, or is hidden when there is no source or the title is empty.
     */
    public final void updateLabel() {
        if (this.label != null) {
            if (isAdAllowed() || !this.labelVisible) {
                if (isAdAllowed()) {
                    this.label.setVisibility(View.VISIBLE);
                    this.label.setText(2131886154);
                    return;
                }
                BsvCallbacks labelSource = this.labelSource;
                if (labelSource == null) {
                    this.label.setVisibility(View.GONE);
                    return;
                }
                String title = labelSource.getTitle(this.label.getContext());
                if (!TextUtils.isEmpty(title)) {
                    this.label.setVisibility(View.VISIBLE);
                    this.label.setText(title);
                    return;
                }
                this.label.setVisibility(View.GONE);
                return;
            }
            this.label.setVisibility(View.GONE);
        }
    }

    public final void traceException(String where, Throwable exception) {
        traceBannerAt(Np.n(where, " ").append(exception.getMessage()).toString(), false);
    }

    /**
     * A false noError marks the log entry as an error; bannerTrace keeps the latest message,
     * ending with the current date, for toString.
     */
    public final void traceBannerAt(String text, boolean noError) {
        StringBuilder trace = Np.n(text, " at: ");
        this.bannerTrace = trace.append(new Date().toString()).toString();
        AppLog.traceMaybeError(getAdName(), "Banner: " + text, !noError);
    }

    /**
     * Only logs; unlike the other trace helpers it keeps no stored trace.
     */
    public final void traceOpenAd(String text, boolean noError) {
        new Date().toString();
        AppLog.traceMaybeError(getAdName(), "openAd: " + text, !noError);
    }

    /**
     * Stores the latest message in refreshTrace, which toString prints under rewardedAdTrace.
     */
    public final void traceRewardedAt(String text, boolean noError) {
        StringBuilder trace = Np.n(text, " at: ");
        this.refreshTrace = trace.append(new Date().toString()).toString();
        AppLog.traceMaybeError(getAdName(), "Rewarded: " + text, !noError);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getAdName()).append(" Enabled=").append(isAdAllowed()).append(" Inited=").append(sdkInited);
        sb.append(" AdUnitId=").append(AppLog.truncate(15000, this.adUnitId));
        sb.append(" bannerType=0");
        sb.append(" WaitForInitialize=").append(waitingForInit);
        sb.append(" rewardedAdTrace=").append(this.refreshTrace);
        sb.append(" rewardedAdTrace=").append(this.refreshTrace);
        sb.append(" bannerAdTrace=").append(this.bannerTrace);
        sb.append(" FrameContainer=");
        FrameLayout frameLayout = this.container;
        sb.append(frameLayout == null ? "null" : frameLayout.toString());
        return sb.toString();
    }

    public abstract String getAdName();
}
