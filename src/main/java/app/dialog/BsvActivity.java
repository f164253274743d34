/*
 * Base activity that the app's screens extend. It keeps the running instance in the static
 * `current`, reads widget-configuration extras from the launch intent or the latest new intent,
 * and hides system bars through a NavigationBarHider. Ads are created lazily: onCreate sets
 * pendingAdsSetup, and each setContentView overload then calls setupAds, which builds the
 * AdController and installs a window-insets listener on the root view. The lifecycle callbacks
 * start and stop the TimedDiskCache timer and refresh ads and billing. Static and instance helpers
 * launch activities with extras, build agreement links, and set text, visibility, tint, sizes and
 * spinner adapters on views by id, logging errors instead of throwing them.
 */
package app.dialog;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrarel.airquality.AirApplication;
import com.galrarel.bsvairqualitylib.AirQualityActivityConfig;
import com.galrarel.bsvairqualitylib.AirQualityActivityTable;
import com.google.android.gms.internal.ads.Np;

import androidx.appcompat.app.AppCompatActivity;
import app.bridge.TouchAdapter;
import app.ui.NavigationBarRunnable;
import app.click.ClickAdapter;
import androidx.core.graphics.Insets;
import app.airquality.AirActivityListener;
import androidx.core.view.ViewCompat;
import billing2.BillingManager;
import app.ads.AdController;
import androidx.core.content.ContextCompat;

/**
 * Subclasses must supply getLogTag and may override isWidget; several helpers cast this to
 * AirQualityActivityConfig and so only work from that subclass.
 */
public abstract class BsvActivity extends AppCompatActivity {

    /**
     * Set to the latest instance that ran onCreate, onStart or onResume; nothing here clears it on
     * pause or destroy.
     */
    public static BsvActivity current;
    /**
     * Copied into the ad controller's labelVisible when setupAds creates it.
     */
    public boolean adsAllowed = true;
    /**
     * setupAds creates an AdController only when this is true, so a subclass must set it before
     * calling setContentView.
     */
    public boolean adsNeeded = false;
    public final NavigationBarHider navigationBarHider;
    /**
     * Its timer is started in onCreate, onStart and onResume with insetsListener, and stopped in
     * onStop, onPause and onDestroy.
     */
    public final TimedDiskCache lifecycleHelper = new TimedDiskCache();
    public AdController ads;
    public final AirActivityListener insetsListener = new AirActivityListener(this);
    /**
     * Array form of the new-task flag, ready for the flags parameter of startActivityInternal.
     */
    public static final int[] newTaskFlags = {Intent.FLAG_ACTIVITY_NEW_TASK};
    /** State set of the tint BaseDialogFragment.animateTint sets: every state. */
    public static final int[] viewStates = StateSet.WILD_CARD;
    /**
     * Taken from EXTRA_APPWIDGET_ID by readWidgetIntent; 0 when the extra is absent or the intent
     * is null.
     */
    public int widgetId = 0;
    /**
     * Read from the "SelectStationForWidget" extra in onCreate only; onNewIntent does not update
     * it.
     */
    public int selectedStation = 0;
    /**
     * True only for a nonzero widget id equal to the "WidgetEditID" extra, meaning an existing
     * widget is being edited rather than a new one added.
     */
    public boolean widgetEdit = false;
    public WhatsNewDialog whatsNewDialog;
    /**
     * True when the display is wider than it is tall; recomputed by updateOrientation.
     */
    public boolean landscape = false;
    /**
     * Gates the billing onStart call in refreshAds and the billing listener registration in
     * onResume.
     */
    public boolean adsTracking = true;
    /**
     * Latest intent from onNewIntent; getIntent returns it in preference to the launch intent.
     */
    public Intent newIntent;
    /**
     * Captured in onCreate; setupAds checks its "WidgetRemoveAds" extra.
     */
    public Intent startIntent;
    /**
     * Handed to the ad controller through setInsets right after setupAds creates it.
     */
    public Insets adCallback;
    /** Ads consent state of this screen: 0 not asked yet, 3 the consent request failed (CallbackDispatcher.onConsentUpdateFailed). */
    public int consent = 0;
    /**
     * When true, onCreate creates and shows the what's-new dialog.
     */
    public boolean loadWidgetData = true;
    public boolean initialized = true;
    /**
     * Set in onCreate and cleared by the first setupAds call, so ad creation happens at most once
     * per onCreate.
     */
    public boolean pendingAdsSetup = false;
    public int state = 0;

    /**
     * Builds a hider with both bars marked for hiding but disabled and not listening; onCreate
     * later enables it and applies the stored bar preferences.
     */
    public BsvActivity() {
        NavigationBarHider hider = new NavigationBarHider();
        hider.hideNavigationBar = true;
        hider.hideStatusBar = true;
        hider.enabled = false;
        hider.listening = false;
        hider.navigationBarRunnable = new NavigationBarRunnable(hider);
        // Each instance takes the next index from the static counter; for example, lastId 1000000
        // gives this hider 1000001 and resets the counter, so the next instance gets 1.
        int id = NavigationBarHider.lastId + 1;
        NavigationBarHider.lastId = id;
        hider.index = id;
        // keep the id counter bounded
        if (id > 1000000) {
            NavigationBarHider.lastId = 0;
        }
        navigationBarHider = hider;
    }

    /**
     * Defaults to false; a true result makes readWidgetIntent cancel the result for new widgets
     * and lets closeWidgetConfig return RESULT_OK.
     */
    public boolean isWidget() {
        return false;
    }

    /**
     * Tag used by every trace this class writes for the instance.
     */
    public abstract String getLogTag();

    public final TouchAdapter touchListener = new TouchAdapter(4, this);
    /**
     * Milliseconds when clickedView was highlighted, or 0 when nothing is highlighted.
     */
    public long touchTime = 0;
    public View clickedView;

    /**
     * Enables ads only when isConsentRequired is false, clears a click highlight older than 500
     * ms, then starts billing for this activity; any error is logged, not thrown.
     */
    public void refreshAds() {
        try {
            if (ads != null) {
                ads.enabled = !isConsentRequired();
                ads.refresh(this);
            }
            // Example: a view highlighted at 1000 ms and a refresh at 1600 ms gives 600 > 500, so
            // the highlight is cleared; at 1400 ms it stays.
            if (touchTime != 0 && clickedView != null && (System.currentTimeMillis() - touchTime) > 500) {
                setClickedView(null);
            }
            Application app = getApplication();
            AirApplication airApp = null;
            if (app != null) {
                // Only the app's own AirApplication carries billing; with any other Application
                // object the billing start is skipped.
                airApp = (app instanceof AirApplication) ? ((AirApplication) app) : null;
            }
            if (airApp != null && adsTracking) airApp.getBilling().onStart(this);
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "refresh", e);
        }
    }

    /**
     * Returns whether storage reports a purchase for the three true flags; callers turn ads off
     * when this is true.
     */
    public final boolean isConsentRequired() {
        return BsvStorage.getInstance(this).isPurchased(true, true, true);
    }

    /**
     * Returns the result of detaching this activity from the controller's label source, or false
     * when there is no controller or label source.
     */
    public final boolean removeAds() {
        AppLog.trace(getLogTag(), "removeAds");
        if (ads != null && ads.labelSource != null) {
            return ads.labelSource.removeListener(this);
        }
        return false;
    }

    public void onAdsReady() { }

    /**
     * Called by every setContentView overload; the ad part runs only while pendingAdsSetup is set,
     * while the insets listener is installed on each call.
     */
    public final void setupAds() {
        if (pendingAdsSetup) {
            Application app = getApplication();
            AirApplication airApp = null;
            if (app != null) {
                airApp = (app instanceof AirApplication) ? ((AirApplication) app) : null;
            }
            // An ad controller is built only inside the app's AirApplication and only when the
            // subclass asked for ads.
            if (airApp != null && adsNeeded) {
                boolean consent = isConsentRequired();
                AdController fb = null;
                try {
                    fb = new AdController();
                    fb.rewardedLoading = false;
                    fb.labelVisible = adsAllowed;
                    fb.init(this, consent, 2131361894, 2131362580, "YOUR_AD_UNIT_ID", airApp.getBilling());
                    // Table and config screens use inset mode 0; every other screen uses 1.
                    fb.insetMode = (this instanceof AirQualityActivityTable) || (this instanceof AirQualityActivityConfig) ? 0 : 1;
                    // Kept on the application so the controller can be reached from outside this
                    // activity.
                    airApp.galrarelAds = fb;
                    AppLog.trace(AppLog.identify(airApp, "BsvApplication"), "createAds " + fb);
                } catch (Throwable e) {
                    AppLog.traceError(AppLog.identify(airApp, "BsvApplication"), "createAds", e);
                    // The application still receives fb on failure; it is null if the constructor
                    // threw, otherwise the partly set up controller.
                    airApp.galrarelAds = fb;
                }
                ads = fb;
                if (ads != null) ads.setInsets(adCallback);
            }
            // A non-empty "WidgetRemoveAds" extra on the launch intent detaches the ad listener,
            // unless storage already reports a purchase.
            if (startIntent != null && !TextUtils.isEmpty(startIntent.getStringExtra("WidgetRemoveAds"))) {
                if (!isConsentRequired()) removeAds();
            }
        }
        // Cleared even when no ads were created, so later setContentView calls only reinstall the
        // insets listener.
        pendingAdsSetup = false;
        View rootView = null;
        try {
            Window w = getWindow();
            // getWindow can return null, in which case no listener is installed.
            View decorView = w == null ? null : w.getDecorView();
            if (decorView != null) rootView = decorView.getRootView();
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "getRootView", e);
        }
        if (rootView != null) {
            try {
                // listen for window insets on the root view
                ViewCompat.setOnApplyWindowInsetsListener(rootView, new AirActivityListener(this));
            } catch (Throwable e) {
                AppLog.traceError(getLogTag(), "prepareInsets", e);
            }
        }
    }

    /**
     * Each overload lets the superclass install the layout first, so setupAds runs with the
     * content view already in place.
     */
    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setupAds();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setupAds();
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setupAds();
    }

    /**
     * Resets both fields first, so a null intent leaves id 0 and no edit. Example:
     * EXTRA_APPWIDGET_ID 42 with WidgetEditID 42 is an edit; WidgetEditID 0 is a new widget, and
     * on a widget screen the result is set to cancelled until closeWidgetConfig replaces it.
     */
    public final void readWidgetIntent(Intent intent) {
        widgetId = 0;
        widgetEdit = false;
        if (intent != null) {
            widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            int widgetEditId = intent.getIntExtra("WidgetEditID", 0);
            widgetEdit = (widgetId == widgetEditId) && (widgetId != 0);
        }
        if (!widgetEdit && isWidget()) {
            AppLog.trace(getLogTag(), "onCreateWidgetConfig isNewWidget WidgetId=" + widgetId + " mWidgetEdit=" + widgetEdit);
            cancelWidgetResult();
        }
    }

    /**
     * Overridable hook; by default it marks the result as cancelled, which for a
     * widget-configuration screen means the widget is not added unless RESULT_OK is set later.
     */
    public void cancelWidgetResult() {
        setResult(RESULT_CANCELED);
    }

    /**
     * The intent is stored before anything else, so getIntent returns it for the rest of the
     * activity's life; any failure is logged.
     */
    @Override
    public void onNewIntent(Intent intent) {
        try {
            newIntent = intent;
            super.onNewIntent(intent);
            readWidgetIntent(intent);
            BillingManager b = AirApplication.instance.getBilling();
            if (b != null) b.onNewIntent(this, intent);
            AppLog.traceIntent(getLogTag(), "onNewIntent", intent, getTaskId());
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "Intent", e);
        }
    }

    public void updateOrientation() {
        Resources resources = getResources();
        DisplayMetrics dm = resources == null ? null : resources.getDisplayMetrics();
        landscape = dm != null && dm.widthPixels > dm.heightPixels;
    }

    /**
     * Updates orientation and refreshes ads before re-initialising the banner. refreshAds leaves
     * ads.enabled equal to the negation of isConsentRequired, so passing !ads.enabled gives init
     * the same purchase flag setupAds passed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AppLog.trace(getLogTag(), "onConfigurationChangedDef");
        updateOrientation();
        refreshAds();
        if (ads != null) {
            if (ads.bannerView != null) {
                try {
                    ads.traceBannerAt("onConfigurationChanged ", true);
                    ads.onPurchaseChanged();
                    ads.init(this, !ads.enabled, ads.containerId, ads.labelId, ads.adUnitId, ads.labelSource);
                } catch (Throwable e) {
                    ads.traceException("onConfigurationChanged", e);
                }
            } else {
                ads.onPurchaseChanged();
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Publishes the instance and initialises statics before super.onCreate; each stage has its own
     * try, so a failure shows a toast and the later stages still run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        current = this;
        try {
            AirApplication.initStatic(this, false);
            initialized = true;
        } catch (Throwable e) {
            AppLog.traceErrorWithToast(this, getLogTag(), "onCreate 4", e);
        }
        try {
            super.onCreate(savedInstanceState);
        } catch (Throwable e) {
            AppLog.traceErrorWithToast(this, getLogTag(), "super.onCreate", e);
        }
        try {
            Resources resources = getResources();
            DisplayMetrics dm = resources == null ? null : resources.getDisplayMetrics();
            landscape = dm != null && dm.widthPixels > dm.heightPixels;
            // Stores 1 for a 24-hour clock and -1 for a 12-hour clock.
            BsvStorage.hourFormatState = DateFormat.is24HourFormat(this) ? 1 : -1;
            startIntent = getIntent();
            readWidgetIntent(startIntent);

            // The launch intent supplies the station; a missing extra gives 0.
            selectedStation = startIntent == null ? 0 : startIntent.getIntExtra("SelectStationForWidget", 0);

            NavigationBarHider uiHiderGlobal = navigationBarHider;
            Window w = getWindow();
            if (w != null) {
                // The stored preferences default to true, meaning bars shown, so a hide flag
                // becomes true only when "StatusBar" or "NavigationBar" is stored as false.
                uiHiderGlobal.enabled = true;
                uiHiderGlobal.hideStatusBar = !BsvStorage.getInstance(this).getBoolean("StatusBar", true);
                uiHiderGlobal.hideNavigationBar = !BsvStorage.getInstance(this).getBoolean("NavigationBar", true);
                uiHiderGlobal.attach(w.getDecorView());
            }

            // Ad creation waits for the first setContentView, which calls setupAds.
            pendingAdsSetup = true;

            updateOrientation();

            lifecycleHelper.startActivityTimer(this, insetsListener);

            if (loadWidgetData) {
                whatsNewDialog = WhatsNewDialog.createAndShow(this);
            }

            // Billing sees the intent only on a fresh create, not when the activity is restored
            // from saved state.
            BillingManager b = null;
            if (savedInstanceState == null) {
                b = AirApplication.instance.getBilling();
            }
            if (b != null) b.onNewIntent(this, getIntent());
            logLifecycle("onCreate mWidgetEdit=" + widgetEdit + " mAppWidgetId=" + widgetId
                    + " isWidget=" + isWidget() + " mWidgetEdit=" + widgetEdit
                    + " mAppWidgetSelectStationForWidget=" + selectedStation);
        } catch (Throwable e) {
            AppLog.traceErrorWithToast(this, getLogTag(), "onCreate", e);
        }
    }

    /**
     * Uses getIntent, so the log shows the newest intent rather than always the launch one.
     */
    public void logLifecycle(String text) {
        Intent i = getIntent();
        AppLog.traceIntent(getLogTag(), text, i, getTaskId());
    }

    @Override
    public void onStart() {
        current = this;
        super.onStart();
        if (ads != null) {
            boolean isConsentRequired = isConsentRequired();
        }
        if (lifecycleHelper != null) lifecycleHelper.startActivityTimer(this, insetsListener);

        long currentTime = System.currentTimeMillis();
        logLifecycle("onStart");
    }

    /**
     * The timer stops before the superclass call and the log entry.
     */
    @Override
    public void onStop() {
        if (ads != null) {
            boolean isConsentRequired = isConsentRequired();
        }
        if (lifecycleHelper != null) lifecycleHelper.stopTimer();
        super.onStop();
        logLifecycle("onStop");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (ads != null) {
            boolean isConsentRequired = isConsentRequired();
        }
        logLifecycle("onRestart");
    }

    /**
     * Applies the purchase state to ads, restarts the timer, re-attaches the hider to the decor
     * view and registers for billing, all before super.onResume; any exception is logged.
     */
    @Override
    public void onResume() {
        current = this;
        try {
            if (ads != null) {
                boolean isConsentRequired = isConsentRequired();
                try {
                    ads.enabled = !isConsentRequired;
                    ads.refresh(this);
                } catch (Throwable e) {
                    ads.traceException("onResume", e);
                }
            }
            if (lifecycleHelper != null) lifecycleHelper.startActivityTimer(this, insetsListener);
            View contentView = getWindow().getDecorView();
            navigationBarHider.log("onResume");
            navigationBarHider.attach(contentView);
            AirApplication app = AirApplication.instance;
            if (adsTracking) {
                app.getBilling().addListener(this);
            }
            super.onResume();
            long currentTime = System.currentTimeMillis();
            logLifecycle("onResume");
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "onResume", e);
        }
    }

    /**
     * Clears the static decor-view reference shared by all hiders; onResume attaches the hider
     * again.
     */
    @Override
    public void onPause() {
        try {
            if (ads != null) {
                boolean isConsentRequired = isConsentRequired();
            }
            if (lifecycleHelper != null) lifecycleHelper.stopTimer();

            navigationBarHider.log("onPause");
            NavigationBarHider.decorView = null;

            super.onPause();
            logLifecycle("onPause");
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "onPause", e);
        }
    }

    /**
     * Informs the ad controller of the purchase state one last time before the timer stops.
     */
    @Override
    public void onDestroy() {
        if (ads != null) {
            isConsentRequired();
            ads.onPurchaseChanged();
        }
        if (lifecycleHelper != null) lifecycleHelper.stopTimer();
        super.onDestroy();
        logLifecycle("onDestroy");
    }

    /**
     * Final, so every reader in this class and its subclasses gets the latest onNewIntent intent
     * when there is one, else the launch intent.
     */
    @Override
    public final Intent getIntent() {
        if (newIntent == null) return super.getIntent();
        return newIntent;
    }

    /**
     * Adds the string extra only when both its name and value are non-empty; the int goes through
     * extra2Name. Example: ("Mode", "", "Id", 5) sends no string extra and puts Id=5.
     */
    public static boolean startActivityWithExtras(Context context,
                                                  Class cls,
                                                  int[] flags,
                                                  String extra1Name,
                                                  String extra1Value,
                                                  String extra2Name,
                                                  int extra2Value) {
        String[] extras = TextUtils.isEmpty(extra1Name) || TextUtils.isEmpty(extra1Value) ?
                null :
                new String[]{extra1Name, extra1Value};
        return startActivityInternal(context, cls, flags, extras, extra2Name, extra2Value, null, 0);
    }

    /**
     * Returns false for a null context or class and true only when startActivity returned without
     * throwing; every flag, extra and the action are also written to one trace line.
     */
    public static boolean startActivityInternal(Context context,
                                                Class cls,
                                                int[] flags,
                                                String[] extras,
                                                String extra1Name,
                                                int extra1Value,
                                                String extra2Name,
                                                int extra2Value) {
        boolean started = false;
        try {
            if (context == null || cls == null) return false;
            Intent intent = new Intent(context, cls);
            String text;
            if (flags != null) {
                text = "  flags=[";
                for (int i = 0; i < flags.length; i++) {
                    text += Integer.toHexString(flags[i]) + " ";
                    intent.addFlags(flags[i]);
                }
                text += "] ";
            } else {
                text = " ";
            }
            if (extras != null) {
                text += " extras=[";
                // Walks name/value pairs and stops before an unpaired last entry; with three
                // entries only the pair at index 0 is used, and pairs with an empty name or value
                // are skipped.
                for (int i = 0; i < extras.length - 1; i = i + 2) {
                    if (!TextUtils.isEmpty(extras[i]) && !TextUtils.isEmpty(extras[i + 1])) {
                        text += extras[i] + "=" + extras[i + 1] + " ";
                        intent.putExtra(extras[i], extras[i + 1]);
                    }
                }
                text += "] ";
            }
            if (!TextUtils.isEmpty(extra1Name)) {
                text += " extra1=" + extra1Name + "=" + Integer.toHexString(extra1Value) + " ";
                intent.putExtra(extra1Name, extra1Value);
            }
            if (!TextUtils.isEmpty(extra2Name)) {
                text += " extra2=" + extra2Name + "=" + Integer.toHexString(extra2Value) + " ";
                intent.putExtra(extra2Name, extra2Value);
            }
            long time = System.currentTimeMillis();
            // The action and the "TimeMS" extra carry the same millisecond time; a time of 12345
            // gives the action ACTION_START_ACTIVITY_12345.
            String action = "ACTION_START_ACTIVITY_" + time;
            intent.setAction(action);
            intent.putExtra("TimeMS", time);
            text += " action=" + action + " ";
            AppLog.trace("BsvActivity", "startActivity " + cls.toString() + " time=" + time + text);
            context.startActivity(intent);
            started = true;
        } catch (Throwable e) {
            AppLog.traceError("BsvActivity", " startActivity ", e);
        }
        return started;
    }

    /**
     * Launches BsvStorage.sampleActivity only when storage reports no purchase and
     * "AdsPesronalised" is 1, which is also its value when unset; returns whether the launch
     * happened.
     */
    public static boolean startAdsActivity(Context context) {
        boolean showAds = false;
        BsvStorage s = BsvStorage.getInstance(context);
        if (!s.isPurchased(true, true, true)) {
            long value = s.getLong("AdsPesronalised", 1L);
            if (value == 1L) {
                showAds = startActivityInternal(context,
                        BsvStorage.sampleActivity,
                        null,
                        null,
                        null,
                        0,
                        null,
                        0);
            }
        }
        return showAds;
    }

    /**
     * Animates alpha up to 1 over duration milliseconds from whatever alpha the view has; a null
     * view or a non-positive duration does nothing.
     */
    public static void fadeInView(int duration, View view) {
        if ((view != null) && (duration > 0)) {
            try {
                ViewPropertyAnimator animator = view.animate();
                animator.alpha(1.0f);
                animator.setDuration(duration);
            } catch (Throwable e) {
                AppLog.traceError("BsvActivity", "startAnimationViewLogo ", e);
            }
        }
    }

    /**
     * info marks the privacy-policy title with "98" and the terms title with "99". Returns true
     * once text is set, false for a null view, empty info or an error.
     */
    public final boolean initAgreement(TextView tvInfoAgreement, TextView tvInfoAgreementOperator, String info, boolean russianTitle) {
        try {
            if (tvInfoAgreement != null && !TextUtils.isEmpty(info)) {
                String privacyPolicy = tvInfoAgreement.getResources().getString(2131886151);
                String termsOfUse = tvInfoAgreement.getResources().getString(2131886176);
                if (russianTitle && DialogNav.isRussian()) {
                    privacyPolicy = "Политикой конфиденциальности";
                    termsOfUse = "Условиями использования";
                }
                // Splitting needs an operator view and a "99" strictly inside the text. Example:
                // "Read 98 and 99." has "99" at 12 of 15, so "Read 98 and " goes to the first view
                // with the privacy link and "99." to the operator view with the terms link.
                int pos = tvInfoAgreementOperator == null ? -1 : info.indexOf("99");
                if (!(pos <= 0 || pos >= info.length() - 1)) {
                    String s1 = info.substring(0, pos).replace("98", privacyPolicy);
                    setClickableAgreement(tvInfoAgreement, s1, privacyPolicy, DialogNav.getPrivacyPolicyUrl(tvInfoAgreement.getContext()));

                    String s2 = info.substring(pos).replace("99", termsOfUse);
                    setClickableAgreement(tvInfoAgreementOperator, s2, termsOfUse, DialogNav.getTermsOfUseUrl(tvInfoAgreement.getContext()));

                    return true;
                }
                // Without a split, both titles go into the first view, each linked to its own URL.
                String s = info.replace("98", privacyPolicy).replace("99", termsOfUse);
                tvInfoAgreement.setText(s);
                tvInfoAgreement.setLinkTextColor(ContextCompat.getColor(tvInfoAgreement.getContext(), 2131231042));
                URLSpan url1 = new URLSpan(DialogNav.getPrivacyPolicyUrl(tvInfoAgreement.getContext()));
                URLSpan url2 = new URLSpan(DialogNav.getTermsOfUseUrl(tvInfoAgreement.getContext()));
                DialogNav.makeLinks(tvInfoAgreement, new String[]{privacyPolicy, termsOfUse}, new ClickableSpan[]{url1, url2});
                return true;
            }
        } catch (Throwable e) {
            AppLog.traceErrorWithToast(tvInfoAgreement.getContext(), getLogTag(), "init Agreement", e);
        }
        return false;
    }

    /**
     * Passes the text built by Np.j to setClickableAgreement, which links title to url.
     */
    public static void setAgreementText(TextView tvInfoAgreement, String info, String title, String url) {
        String txt = Np.j(info, ". ", title);
        setClickableAgreement(tvInfoAgreement, txt, title, url);
    }

    /**
     * Links only the title within the text, and also gives the whole view a click listener built
     * with the same url.
     */
    public static void setClickableAgreement(TextView tvInfoAgreement, String text, String title, String url) {
        try {
            tvInfoAgreement.setText(text);
            tvInfoAgreement.setLinkTextColor(ContextCompat.getColor(tvInfoAgreement.getContext(), 2131231042));
            AgreementSpan span = new AgreementSpan(url);
            DialogNav.makeLinks(tvInfoAgreement, new String[]{title}, new ClickableSpan[]{span});
            tvInfoAgreement.setOnClickListener(new ClickAdapter(6, url));
        } catch (Throwable e) {
            AppLog.traceError("BsvActivity", "init Agreement", e);
        }
    }

    public final void setTouchListenerById(int id) {
        View v = findViewById(id);
        if (v == null) return;
        v.setOnTouchListener(touchListener);
    }

    /**
     * Removes the background from any previous view, then highlights the new one and stamps
     * touchTime; passing null only clears, and refreshAds also clears highlights older than 500
     * ms.
     */
    public final void setClickedView(View view) {
        try {
            if ((clickedView != null)) {
                clickedView.setBackground(null);
                clickedView = null;
                touchTime = 0;
            }
            if (view == null) return;
            touchTime = System.currentTimeMillis();
            clickedView = view;
            clickedView.setBackgroundResource(2131231020);
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "setClicked", e);
        }
    }

    /**
     * Does nothing for id 0 or a non-TextView; null text is shown as empty.
     */
    public final void setTextById(int id, String text) {
        if (id == 0) return;
        View v = findViewById(id);
        if (!(v instanceof TextView)) return;
        TextView tv = (TextView) v;
        if (text == null) text = "";
        tv.setText(text);
    }

    /**
     * Hides the view when the text is empty or the view is not a TextView; otherwise sets the text
     * and shows it.
     */
    public final void setTextOrHide(int id, String text) {
        View v = (id == 0) ? null : findViewById(id);
        if (v == null) return;
        if (TextUtils.isEmpty(text) || !(v instanceof TextView)) {
            v.setVisibility(View.GONE);
        } else {
            ((TextView) v).setText(text);
            v.setVisibility(View.VISIBLE);
        }
    }

    public static void setTextColorSafe(int color, View view) {
        try {
            if (view == null || !(view instanceof TextView)) return;
            ((TextView) view).setTextColor(color);
        } catch (Throwable e) {
            AppLog.traceError("BsvActivity", "setTextColor", e);
        }
    }

    /**
     * Ignores null views, non-TextViews and sizes of zero or less.
     */
    public static void setTextSizeSafe(View view, float size) {
        if ((view == null) || (size <= 0) || (!(view instanceof TextView))) return;
        ((TextView) view).setTextSize(size);
    }

    public final void setVisibilityById(int id, int visibility) {
        View v = findViewById(id);
        if (v == null) return;
        v.setVisibility(visibility);
    }

    /**
     * Hides both the value and unit views for empty text; otherwise shows both and rewrites the
     * value only when it differs from visibleTextOld. Example: old "12" and new "12" changes
     * visibility only. The unit text is never set here.
     */
    public final void updateTextAndVisibility(int tvId, int tvIdUnit, String txtValue, String visibleTextOld) {
        if (TextUtils.isEmpty(txtValue)) {
            setVisibilityById(tvId, View.GONE);
            setVisibilityById(tvIdUnit, View.GONE);
        } else {
            setVisibilityById(tvId, View.VISIBLE);
            setVisibilityById(tvIdUnit, View.VISIBLE);
            if (!TextUtils.isEmpty(visibleTextOld) && visibleTextOld.compareTo(txtValue) == 0) {
                return;
            }
            setTextById(tvId, txtValue);
        }
    }

    /**
     * Turns value into a list position by finding it in values, falling back to position 0.
     * Example: values {10,20,30} and value 20 give position 1 and flags 20; value 25 gives
     * position 0 and flags 10. With null or empty values, value is used as the position and also
     * as flags.
     */
    public static boolean setArrayAdapter(AirQualityActivityConfig context, View view, String[] strings, int[] values, int value, ShapeTreatment selection) {
        if (view == null) {
            AppLog.traceError("BsvActivity", "setArrayAdapter context == null || view == null", null);
            return false;
        }
        AdapterView adapterView = (view instanceof AdapterView) ? ((AdapterView) view) : null;
        if (adapterView == null) {
            AppLog.traceError("BsvActivity", "setArrayAdapter not instanceof AdapterView", null);
            return false;
        }
        int size = values == null ? 0 : values.length;
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                if (value == values[i]) {
                    value = i;
                    break;
                }
                // Reached only when the last entry does not match either.
                if (i == (size - 1)) value = 0;
            }
        }
        selection.flags = values == null || value < 0 || value >= values.length ? value : values[value];
        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<String>(context, 2131558466);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (strings != null) {
            for (String s : strings) adapter.add(s);
        }
        adapterView.setAdapter(adapter);
        adapterView.setSelection(value);
        // The listener receives the same values and selection object, so selection.flags can
        // follow later picks.
        adapterView.setOnItemSelectedListener(new ArrayAdapterSelectionListener(values, selection, context));
        return true;
    }

    /**
     * Resolves each text id to a string, leaving null for id 0; a lookup error is logged and
     * strings stays null or partly filled. Must only be called on an AirQualityActivityConfig
     * because of the cast.
     */
    public final void setAdapterFromIds(int viewId, int[] textIds, int[] values, int selectedValue, ShapeTreatment selection) {
        String[] strings = null;
        try {
            if (textIds.length > 0) {
                strings = new String[textIds.length];
                for (int i = 0; i < textIds.length; i++)
                    strings[i] = textIds[i] == 0 ? null : getString(textIds[i]);
            }
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "setAdapter", e);
        }
        View view = findViewById(viewId);
        setArrayAdapter((AirQualityActivityConfig) this, view, strings, values, selectedValue, selection);
    }

    /**
     * Tints the image of an ImageView or the indeterminate drawable of a ProgressBar; any other
     * view is left unchanged.
     */
    public static void setTintColor(int color, View view) {
        try {
            if (view == null) return;
            if (view instanceof ImageView) {
                ((ImageView) view).setImageTintList(AppUtils.getColorStateList(color));
            } else if (view instanceof ProgressBar) {
                ((ProgressBar) view).setIndeterminateTintList(AppUtils.getColorStateList(color));
            }
        } catch (Throwable e) {
            AppLog.traceError("BsvActivity", "setBackgroundTint", e);
        }
    }

    public final void setTintById(int id, int color) {
        View v = findViewById(id);
        setTintColor(color, v);
    }

    /**
     * Does nothing when the view or its layout params are null; the values are in pixels, or the
     * layout constants.
     */
    public final void setWidthAndHeightPixels(View view, int widthPixels, int heightPixels) {
        ViewGroup.LayoutParams params;
        try {
            params = view == null ? null : view.getLayoutParams();
            if(params != null) {
                params.width = widthPixels;
                params.height = heightPixels;
                view.setLayoutParams(params);
            }
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "setWidthAndHeightPixels", e);
        }
    }

    public final void setVisibleById(int id, boolean visible) {
        setVisibilityById(id, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * For a new widget on a widget screen, returns RESULT_OK with the widget id and records the
     * "WidgetAdded" flag under a key built from that id; an edit or a non-widget screen finishes
     * without setting a result here.
     */
    public final void closeWidgetConfig() {
        if (isWidget() && !widgetEdit) {
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_OK, resultValue);
            BsvStorage.getInstance(null).putBoolean(BsvStorage.appendId(widgetId, "WidgetAdded"), true);
            AppLog.trace(getLogTag(), "close set RESULT_OK for " + widgetId);
        } else {
            AppLog.trace(getLogTag(), "close without set for " + widgetId);
        }
        finish();
    }

    /**
     * The widget id is passed as the dialog's widgetId and requestId as its mode. Both are also
     * copied into the static last values.
     */
    public final void showColorDialog(int colorId, int requestId) {
        int modeParam = requestId;

        // The callback receives the colour view id and the request id, which lets the chosen
        // colour be applied back to this screen.
        TintTarget colorCallback = new TintTarget(colorId, requestId, this);
        try {
            ColorDialog colorDialog = new ColorDialog(2131558450);

            colorDialog.baseColor = 0;
            colorDialog.widgetId = widgetId;
            ColorDialog.lastWidgetId = widgetId;

            colorDialog.mode = modeParam;
            ColorDialog.lastMode = modeParam;

            colorDialog.callback = colorCallback;

            // The dialog fills the width and wraps its content vertically.
            colorDialog.dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            colorDialog.dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

            colorDialog.show(getSupportFragmentManager(), "BsvDialogColor");
        } catch (Throwable e) {
            AppLog.traceErrorWithToast(this, "BsvDialogColor", "create", e);
        }
    }

    /**
     * Gives both the colour row and its value view the same click listener class, differing only
     * in the last argument, then tints the value view with the stored colour for this request and
     * widget. Must only be called on an AirQualityActivityConfig.
     */
    public final void setColorViews(int layoutId, int valueId, int requestId) {
        try {
            View layoutColor = findViewById(layoutId);
            layoutColor.setOnClickListener(new AirQualityClickListener((AirQualityActivityConfig) this, valueId, requestId, 0));

            View buttonColor = findViewById(valueId);
            buttonColor.setOnClickListener(new AirQualityClickListener((AirQualityActivityConfig) this, valueId, requestId, 1));

            setTintById(valueId, BsvStorage.getInstance(this).getColor(this, requestId, widgetId));

            BsvStorage.getInstance(this).getColor(this, requestId, widgetId);
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "setColorView", e);
        }
    }
}
