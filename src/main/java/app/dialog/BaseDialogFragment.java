/*
 * Base dialog fragment that inflates a layout by id, lets subclasses fill it in populateViews, and
 * offers null-tolerant helpers for finding views and setting text and visibility. onCreateView
 * inflates the root view, then calls populateViews and refresh in that order. A touched view gets
 * a pressed background on ACTION_DOWN that is cleared on ACTION_UP, on the next touch, or by
 * refresh once it is older than 500 ms. The timer is started with the root view, 500 ms and
 * clickCallback in onCreateDialog and onStart and stopped in onDismiss and onStop.
 */
package app.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.bridge.CallbackHolder;
import app.bridge.TouchAdapter;

import com.galrarel.airquality.AirApplication;

import app.click.ClickAdapter;

import view.compat.RunnableAnim;

public class BaseDialogFragment extends DialogFragment {
    /**
     * Fully transparent drawable (color 0), shared by every instance through
     * makeWindowTransparent.
     */
    public static final ColorDrawable transparentBackground = new ColorDrawable(0);
    /**
     * Layout id last given to the int constructor, reused by the no-argument constructor so a
     * fragment recreated by the system inflates the same layout.
     */
    public static int lastLayoutId = 0;
    public final View.OnTouchListener touchListener;
    public View rootView;
    public int layoutId;
    /**
     * Cleared in onCreateDialog and onStart, set again in onDismiss and onStop.
     */
    public boolean dismissed;
    public boolean creating;
    /**
     * Window size applied in onStart only when both are nonzero; 0 keeps the dialog's default
     * size.
     */
    public int dialogWidth;
    public int dialogHeight;
    /**
     * Time in milliseconds when clickedView was highlighted, 0 when nothing is highlighted;
     * refresh compares it with the 500 ms limit.
     */
    public long clickTime;
    public View clickedView;

    /**
     * Used on recreation: takes layoutId from lastLayoutId rather than from an argument.
     */
    public BaseDialogFragment() {
        dismissed = true;
        creating = true;
        dialogWidth = 0;
        dialogHeight = 0;
        this.timer = new TimedDiskCache();
        this.clickTime = 0L;
        this.clickCallback = new CallbackHolder(13, this);
        this.touchListener = new TouchAdapter(6, this);
        this.layoutId = lastLayoutId;
    }

    public BaseDialogFragment(int layoutId) {
        this.layoutId = 0;
        dismissed = true;
        creating = true;
        dialogWidth = 0;
        dialogHeight = 0;
        this.timer = new TimedDiskCache();
        this.clickTime = 0L;
        this.clickCallback = new CallbackHolder(13, this);
        this.touchListener = new TouchAdapter(6, this);
        AppLog.trace(getLogTag(), "BsvDialogFragment");
        this.layoutId = layoutId;
        lastLayoutId = layoutId;
    }

    /**
     * ACTION_DOWN highlights the touched view and ACTION_UP clears it; other actions such as MOVE
     * leave the highlight, and refresh clears a stale one. Null view or event is ignored.
     */
    public static void handleTouch(BaseDialogFragment dialogFragment, View v, MotionEvent motionEvent) {
        if (v == null || motionEvent == null) {
            return;
        }
        try {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                dialogFragment.setClickedView(v);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                dialogFragment.setClickedView(null);
            }
        } catch (Throwable th2) {
            AppLog.traceError(dialogFragment.getLogTag(), "onTouch", th2);
        }
    }

    /**
     * All errors are logged, so a failure here never propagates into onCreateView.
     */
    public void refresh() {
        try {
            Application application = null;
            // Example: a view highlighted at t=1000 is cleared by a refresh at t=1600, since 600 >
            // 500, but kept by one at t=1400.
            if (this.clickTime != 0 && this.clickedView != null && System.currentTimeMillis() - this.clickTime > 500) {
                setClickedView(null);
            }
            Activity activity = getActivity();
            if (activity != null) {
                application = activity.getApplication();
            }
            // The billing onStart call is made only when the application is AirApplication and the
            // host is a BsvActivity with adsTracking set.
            if (application != null && (application instanceof AirApplication) && (activity instanceof BsvActivity)) {
                AirApplication airApplication = (AirApplication) application;
                BsvActivity bsvActivity = (BsvActivity) activity;
                if (bsvActivity != null && bsvActivity.adsTracking) {
                    airApplication.getBilling().onStart(bsvActivity);
                }
            }
        } catch (Throwable err) {
            AppLog.traceError(getLogTag(), "refresh", err);
        }
    }

    /**
     * At most one view is highlighted: the previous one loses its background first, then the new
     * one, if not null, is highlighted and time-stamped. Passing null only clears.
     */
    public final void setClickedView(View view) {
        try {
            View clickedView = this.clickedView;
            if (clickedView != null) {
                clickedView.setBackground(null);
                this.clickedView = null;
                this.clickTime = 0L;
            }
            if (view == null) {
                return;
            }
            this.clickTime = System.currentTimeMillis();
            this.clickedView = view;
            view.setBackgroundResource(2131231020);
        } catch (Throwable throwable) {
            AppLog.traceError(getLogTag(), "setClicked", throwable);
        }
    }

    public final void requestFocusOn(int id, boolean showKeyboard) {
        try {
            // The keyboard is forced open (mode 5, SOFT_INPUT_STATE_ALWAYS_VISIBLE) only if the
            // focus request succeeded and showKeyboard is true.
            if (findView(id) == null || !findView(id).requestFocus() || !showKeyboard) {
                return;
            }
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } catch (Throwable th2) {
            AppLog.traceError(getLogTag(), "setFocus", th2);
        }
    }

    public final void setLabelStyle(int id, int tint) {
        BsvActivity.setTintColor(tint, findView(id));
    }

    /**
     * Does nothing when the view is not in the current root view or dialog.
     */
    public final void attachTouchListener(int resId) {
        View view = findView(resId);
        if (view == null) {
            return;
        }
        view.setOnTouchListener(this.touchListener);
    }

    /**
     * Id 0 is ignored; a view that is not a TextView, or an empty or null text, hides the view
     * with GONE instead of showing stale content.
     */
    public final void setTextOrHide(int id, String text) {
        if (id != 0) {
            View view = findView(id);
            if (view != null) {
                if ((view instanceof TextView) && !TextUtils.isEmpty(text)) {
                    ((TextView) view).setText(text);
                    view.setVisibility(View.VISIBLE);
                    return;
                }
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike setTextOrHide, visibility is untouched and a null text becomes an empty string;
     * non-TextViews and id 0 are ignored.
     */
    public final void setText3(int id, String text) {
        String str;
        if (id == 0) {
            return;
        }
        View view = findView(id);
        if ((view != null) && (view instanceof TextView)) {
            if (text == null) {
                str = "";
            } else {
                str = text;
            }
            ((TextView) view).setText(str);
        }
    }

    public final void makeWindowTransparent() {
        try {
            getDialog().getWindow().setBackgroundDrawable(transparentBackground);
        } catch (Throwable th2) {
            AppLog.traceError(getLogTag(), "setTransparent", th2);
        }
    }

    /**
     * Id 0 and a missing view are ignored, and setVisibility is called only when the value
     * changes.
     */
    public final void setVisibility(int id, int visibility) {
        if (id != 0) {
            View v = findView(id);
            if (v != null) {
                if (v.getVisibility() != visibility) {
                    v.setVisibility(visibility);
                }
            }
        }
    }

    public final void setVisibleIf(int id, boolean visible) {
        setVisibility(id, visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public final Context getContext() {
        return AirApplication.contextOrDefault(super.getContext());
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        AppLog.trace(getLogTag(), "onConfigurationChanged");
        super.onConfigurationChanged(configuration);
    }

    /**
     * Failures are logged with a toast and the dialog created so far, possibly null, is returned.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog2 = null;
        try {
            this.creating = true;
            AppLog.trace(getLogTag(), "onCreateDialog");
            this.dismissed = false;
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog2 = dialog;
            dialog2.show();
            this.timer.startViewTimer(this.rootView, this.clickDelay, this.clickCallback);
            return dialog2;
        } catch (Throwable th2) {
            AppLog.traceErrorWithToast(getActivity(), getLogTag(), "onCreateDialog", th2);
            return dialog2;
        }
    }

    /**
     * Layout id 0 falls back to the DialogFragment default view; the rest inflate without
     * attaching to the container, as the dialog attaches the view itself.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        int i = this.layoutId;
        if (i == 0) {
            this.rootView = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        } else {
            this.rootView = layoutInflater.inflate(i, viewGroup, false);
        }
        // populateViews runs after rootView is set, so subclasses' findView calls search the
        // inflated layout.
        populateViews();
        refresh();
        return this.rootView;
    }

    /**
     * The timer is stopped before the superclass dismiss handling runs.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.timer.stopTimer();
        this.dismissed = true;
        AppLog.trace(getLogTag(), "onDismiss");
        super.onDismiss(dialogInterface);
    }

    /**
     * Example: ConfirmDialog sets MATCH_PARENT (-1) and WRAP_CONTENT (-2); both are nonzero, so
     * the window is laid out full width and content height.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            if (this.dialogWidth != 0 && this.dialogHeight != 0) {
                getDialog().getWindow().setLayout(this.dialogWidth, this.dialogHeight);
            }
            this.dismissed = false;
            this.timer.startViewTimer(this.rootView, this.clickDelay, this.clickCallback);
            AppLog.trace(getLogTag(), "onStart");
        } catch (Throwable th2) {
            AppLog.traceErrorWithToast(getActivity(), getLogTag(), "onStart", th2);
        }
    }

    @Override
    public void onStop() {
        AppLog.trace(getLogTag(), "onStop");
        this.dismissed = true;
        this.timer.stopTimer();
        super.onStop();
    }

    /**
     * Started with rootView, clickDelay and clickCallback whenever the dialog is created or
     * started, stopped on dismiss and stop.
     */
    public final TimedDiskCache timer;
    /**
     * Delay given to timer; refresh uses its own 500 ms limit.
     */
    public final int clickDelay = 500;
    public final ActionCallback clickCallback;

    /**
     * Tints the view's background with a color resource, then posts RunnableAnim on the same view
     * 200 ms later; a missing view skips both.
     */
    public final void animateTint() {
        View view = findView(2131362545);
        int[] viewStates = BsvActivity.viewStates;
        if (view == null) {
            return;
        }
        view.setBackgroundTintList(AppUtils.getColorStateList(view.getResources().getColor(2131099729, null)));
        view.postDelayed(new RunnableAnim(view, 1), 200L);
    }

    /**
     * Searches rootView when set, otherwise the dialog's window, and returns null when neither
     * exists.
     */
    public final View findView(int id) {
        View view = rootView;
        if (view != null) {
            return view.findViewById(id);
        }
        Dialog dialog = getDialog();
        if (dialog == null) {
            return null;
        }
        return dialog.findViewById(id);
    }

    /**
     * Returns null when detached or hosted by another activity type, so callers must check before
     * use.
     */
    public final BsvActivity getBsvActivity() {
        try {
            FragmentActivity activity = getActivity();
            if (activity == null || !(activity instanceof BsvActivity)) {
                return null;
            }
            return (BsvActivity) activity;
        } catch (Throwable th2) {
            AppLog.traceError(getLogTag(), "getBsvActivity", th2);
            return null;
        }
    }

    public String getLogTag() {
        return AppLog.identify(this, "BsvDialogFragment");
    }

    public final boolean canShowAds() {
        return BsvStorage.getInstance(getContext()).isPurchased(true, true, true);
    }

    /**
     * False when there is no BsvActivity host; otherwise requires isGoogleStoreAllowed to be false
     * and removeAds to return true.
     */
    public final boolean canShowBanner() {
        BsvActivity bsvActivity = getBsvActivity();
        if (bsvActivity == null) {
            return false;
        }
        return !BsvStorage.getInstance(bsvActivity).isGoogleStoreAllowed() && bsvActivity.removeAds();
    }

    /**
     * Hook run from onCreateView; subclass overrides call this first so the shared click listener,
     * touch listener and INVISIBLE state are set before their own setup.
     */
    public void populateViews() {
        AppLog.trace(getLogTag(), "onCreate");
        if (findView(2131362035) != null) {
            findView(2131362035).setOnClickListener(new ClickAdapter(9, this));
        }
        setVisibility(2131362539, View.INVISIBLE);
        attachTouchListener(2131362035);
    }
}
