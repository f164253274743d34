/*
 * Builds the process-wide setup for the air-quality app. The first read of billing creates or
 * reuses one shared BillingManager and starts a Play client and a RuStore client for it. onCreate
 * applies the stored night mode and starts background work, and initStatic, initApp and
 * initInstance then register activities, hosts and settings, each guarded to run once. The other
 * methods serve screens and workers: refreshing one station or all of them, scheduling a 12-hour
 * WorkManager job, redrawing the four widget providers, building a diagnostic report and
 * requesting ad consent. The companion's instance is set in onCreate, and contextOrDefault falls
 * back on it, so calls that need it only work after onCreate.
 */
package com.galrarel.airquality

import ads.AdsConsentCallback
import ads.AdsConsentListener
import ads.AdsConsentManager
import app.ads.AdController
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ProcessLifecycleOwner
import background.BackgroundRunnable
import billing.BillingCallback
import billing2.BillingManager
import billingsetup.PlayClientBuilder
import callbacks.IndexedCallback
import com.galrarel.bsvairqualitylib.AirWidgetProvider
import com.galrarel.bsvairqualitylib.AirWidgetProviderCircle
import com.galrarel.bsvairqualitylib.AirWidgetProviderGraph
import com.galrarel.bsvairqualitylib.AirWidgetProviderIndicator
import com.galrarel.bsvgmap.BsvGeoPointUpdateWorker
import com.galrarel.bsvgmap.BsvRepeatUpdateWorker
import com.galrarel.core.BsvWidgetProviderWorker
import com.google.android.gms.internal.ads.Np
import ru.rustore.sdk.billingclient.RuStoreBillingClient
import app.dialog.AppLifecycleObserver
import app.dialog.BsvActivity
import app.dialog.AppLog
import app.dialog.BsvStorage
import app.dialog.DialogNav
import app.dialog.BsvRequest
import app.dialog.AllowAllTrustManager
import app.dialog.AppUtils
import app.map.MapPreferences
import java.util.Date
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import app.billing.PurchaseUpdateListener
import purchaseoptions.PendingPurchaseOptions
import ru.rustore.sdk.billingclient.model.common.ConsoleApplicationId
import billing.PurchasesList
import billing.PurchaseLoader
import rustore.RuStoreCallback
import sdkinit.SdkInitializer
import startup.StartupRunnable
import app.airquality.AirSettings
import app.airquality.AirStation
import app.airquality.OfflineStationCollection
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

class AirApplication : Application() {

    /**
     * Registered with ProcessLifecycleOwner in onCreate, so it sees lifecycle events for the whole
     * process rather than for one activity.
     */
    val lifecycleObserver = AppLifecycleObserver();
    /**
     * Guards initApp. It is set before the body runs, so an init that throws is not retried on
     * this object.
     */
    var initStarted = false
    /**
     * Set in onCreate and printed by appendStatus as a Date. Before onCreate it stays 0, which
     * prints as the epoch.
     */
    var startTimeMillis: Long = 0
    /**
     * Makes initInstance run at most once. It is set before the try, so an attempt that fails is
     * not retried.
     */
    var initInstanceDone = false

    /**
     * Read only by appendReport here. When it is null, the report prints a text marker instead of
     * the controller.
     */
    @JvmField
    var galrarelAds: AdController? = null
    /**
     * Built on the first read and then cached; the property can only be assigned here. The whole
     * setup runs only while manager.second is null, so the shared BillingManager is wired
     * once even if the getter is read again.
     */
    var billing: BillingManager? = null
        get() {
            // The backing field caches the manager, so everything below runs only on the first
            // read per application object.
            if (field == null) {
                PurchaseLoader.deeplinkScheme = "rustorebilling_sample_air"
                // Double-checked creation. The outer test avoids taking the lock on later calls,
                // and the inner test under the lock makes sure two racing threads create only one
                // shared manager.
                if (BillingManager.sharedInstance == null) {
                    synchronized(BillingManager::class.java) {
                        if (BillingManager.sharedInstance == null) {
                            val newManager = BillingManager()
                            newManager.third = intArrayOf(-1, -1)
                            BillingManager.sharedInstance = newManager
                        }
                    }
                }
                // Cannot be null here, because the block above either found the shared manager or
                // created it.
                val manager = BillingManager.sharedInstance!!
                field = manager
                manager.fourth = "YOUR_CONSOLE_APP_ID"
                // Product ids per store: RuStore has one in-app id and two subscriptions, and Play
                // has three in-app ids and two subscriptions. The lists are built on every first
                // read but used only while the manager is unwired.
                val ruStoreInAppList = listOf(*arrayOf<String?>("air999"))
                val ruStoreSubsList = listOf(*arrayOf<String?>("air30", "air90"))
                val playInAppList = listOf(*arrayOf<String?>("air999_pro", "weather999x2", "airquality999"))
                val playSubsList = listOf(*arrayOf<String?>("airquality30", "airquality90"))
                // second is null only while the shared manager has not been wired, so the Play and
                // RuStore clients are set up once per shared manager.
                if (manager.second == null) {
                    manager.second = app.billing.BillingManager.getInstance()
                    manager.first = PurchaseLoader.getInstance()
                    (manager.first as PurchaseLoader).appId = manager.fourth as String?
                    SdkInitializer.initialize(this)
                    val playBilling = manager.second as app.billing.BillingManager
                    // The index argument tells the shared callback class which store reported: 0
                    // for Play and 1 for RuStore.
                    playBilling.purchaseListener = BillingCallback(manager, 0)
                    (manager.first as PurchaseLoader).listener = BillingCallback(manager, 1)
                    // The flag is set before the try, so a client build that throws is logged and
                    // not attempted again.
                    if (!playBilling.connectionStarted) {
                        playBilling.connectionStarted = true
                        try {
                            val productLists = playBilling.productIds
                            // Slot 1 holds the in-app ids and slot 0 holds the subscription ids.
                            productLists[1] = playInAppList
                            productLists[0] = playSubsList
                            AppLog.trace(AppLog.identify(playBilling, "BsvBilling5"), "init start")
                            val clientBuilder = PlayClientBuilder(this)
                            clientBuilder.listener = PurchaseUpdateListener(playBilling)
                            clientBuilder.options = PendingPurchaseOptions()
                            // The client is built with the purchase-update listener and
                            // pending-purchase options before startConnection is called.
                            playBilling.billingClient = clientBuilder.build()
                            playBilling.startConnection("onInit")
                            AppLog.trace(AppLog.identify(playBilling, "BsvBilling5"), "init end")
                        } catch (e: Throwable) {
                            AppLog.traceError(AppLog.identify(playBilling, "BsvBilling5"), "init", e)
                        }
                    }
                    val ruStore = manager.first as PurchaseLoader
                    // Proceeds only when no earlier request was made and none is running.
                    if (!ruStore.initRequested && !ruStore.initActive) {
                        // With an empty app id, the code logs an error and leaves both flags
                        // false. This getter does not reach this block again, because
                        // manager.second is now set.
                        if (TextUtils.isEmpty(ruStore.appId)) {
                            AppLog.traceError(AppLog.identify(ruStore, "RuStoreBilling"), "init failed: appID is empty", null)
                        } else {
                            // Both flags are set before the client is created. On failure only
                            // initActive is reset, so initRequested stays true and the check above
                            // blocks a second attempt.
                            ruStore.initRequested = true
                            ruStore.initActive = true
                            // The first argument separates the lists: 2 for in-app, 1 for
                            // subscriptions, and -1 for the fallback list holding the single id
                            // "Unk".
                            ruStore.inAppProducts = PurchasesList(2, ruStore, ruStoreInAppList)
                            ruStore.subscriptionProducts = PurchasesList(1, ruStore, ruStoreSubsList)
                            ruStore.fallbackProducts = PurchasesList(-1, ruStore, listOf("Unk"))
                            try {
                                // With a null argument, this yields the current activity if there
                                // is one, otherwise the application instance.
                                val context = contextOrDefault(null)
                                val consoleAppId = ruStore.appId
                                val scheme = PurchaseLoader.deeplinkScheme
                                val clientCallback = IndexedCallback(20)
                                val ruStoreCallback = RuStoreCallback(ruStore)
                                val applicationId = ConsoleApplicationId(consoleAppId).value
                                ruStore.client = RuStoreBillingClient(context, applicationId, scheme, clientCallback, ruStoreCallback)
                                // Called only after the client exists, so the purchase refresh
                                // uses the client just assigned.
                                ruStore.refreshPurchases(this, true)
                            } catch (e: Throwable) {
                                ruStore.initActive = false
                                AppLog.traceError(AppLog.identify(ruStore, "RuStoreBilling"), "init", e)
                            }
                        }
                    }
                }
            }
            return field
        }
        private set

    /**
     * Builds one line per setting, each prefixed by a check mark and three spaces. The context
     * argument is used only for the last two strings and falls back through contextOrDefault when
     * null.
     */
    fun getSettingsSummary(context: Context?): String {
        val builder = StringBuilder()
        val isTablet = DialogNav.isTablet()
        var summary = ""
        // On tablets, a map-on-tablet line comes first, plus an allow-always line when that
        // setting is on.
        if (isTablet) {
            val tabletBuilder = StringBuilder("✓" + "   ").append(getString(R.string.settingsPrefShowMapOnTabletSummary)).append("\n")
            if (AirSettings.getInstance(this).isMarketPlaceAllowAlways()) {
                summary = "✓" + "   " + getString(R.string.allowalways)
            }
            summary = Np.k(tabletBuilder, summary, "\n")
        }
        // On a non-tablet, summary stays empty, so the result is just the temperature line and the
        // update-period line joined by a newline.
        return builder.append(summary)
            .append("✓" + "   " + contextOrDefault(context)!!.getString(R.string.settingsPrefTemperatureSummary) + "\n" + "✓" + "   " + contextOrDefault(context)!!.getString(R.string.settingsPrefUpdatePeriodSummary))
            .toString()
    }

    /**
     * Appends sections in this order, separated by CRLF: status, billing dump, ads, online and
     * offline station collections, four widget reports, and periodic work info. A throwable stops
     * further sections, but text already appended stays and the message is added.
     */
    fun appendReport(builder: StringBuilder) {
        try {
            appendStatus(builder)

            // Reading billing runs the full billing setup if it has not happened yet, so building
            // a report can start both billing clients.
            builder.append(billing!!.dump(this))
            if (galrarelAds != null) {
                builder.append("\r\n")
                builder.append(galrarelAds.toString())
            } else {
                builder.append("\r\nmGalrarelAds is null" + "\r\n")
            }

            builder.append("\r\n")
            builder.append(OfflineStationCollection.getOnlineInstance().toString())
            builder.append("\r\n")
            builder.append(OfflineStationCollection.getOfflineInstance(this).toString())
            builder.append("\r\n")
            builder.append(AirWidgetProvider.getInstance().getReport(this))
            builder.append("\r\n")
            builder.append(AirWidgetProviderGraph.getGraphInstance().getReport(this))
            builder.append("\r\n")
            builder.append(AirWidgetProviderIndicator.getIndicatorInstance().getReport(this))
            builder.append("\r\n")
            builder.append(AirWidgetProviderCircle.getCircleInstance().getReport(this))
            BsvRepeatUpdateWorker.appendWorkInfo(builder, this);
        } catch (e: Throwable) {
            AppLog.traceError("AirApplication", "getReport", e)
            builder.append("AirApplication getReport exception " + e.message)
        }


    }

    /**
     * Writes the start time and purchase flags from storage. InApp and Subs are stored as ints,
     * where 1 means purchased and the default is 0.
     */
    fun appendStatus(builder: StringBuilder) {
        AppLog.appendLine(builder, AppLog.identify(this, "BsvApplication") + " started",
            Date(startTimeMillis).toString(), true)
        AppLog.appendBool(builder, "isPurchased",
            BsvStorage.getInstance(this).isPurchased(true, true, true), false)
        AppLog.appendBool(builder, "AllowAlways", BsvStorage.getInstance(this).isMarketPlaceAllowAlways(), false)
        AppLog.appendBool(builder, "ActivationExternalApp",
            BsvStorage.getInstance(this).isActivationExternalApp(), true)
        AppLog.appendBool(builder, "InApp",
            BsvStorage.getInstance(this).getInt("isPurchasedInApp", 0) == 1, false)
        AppLog.appendBool(builder, "Subs",
            BsvStorage.getInstance(this).getInt("isPurchasedSubs", 0) == 1, false)
        AppLog.appendBool(builder, "SubsInHistory",
            BsvStorage.getInstance(this).getBoolean("isPurchasedSubsInHistory", false), true)

        // Both counters are static, so they cover the whole process rather than this object.
        AppLog.appendInt(lastNightMode, "LastNightMode", builder);
        AppLog.appendInt(lowMemoryCount, "OnLowMemoryCount", builder);
    }

    fun initApp(context: AppCompatActivity) {

        // Read before the guard and used only for the log line.
        val isNightMode = AppUtils.isNightMode(context)
        // Runs once per application object, even if the body throws. Background station startup is
        // further limited to once per process by the static OfflineStationCollection.initialized flag.
        if (!initStarted) {
            initStarted = true


            try {
                AppLog.trace(AppLog.identify(this, "BsvApplication"),
                    "init start isNightMode=" + isNightMode)


                // A no-op if initStatic or an earlier call already ran initInstance.
                initInstance()

                try {
                    AppLog.trace(AppLog.identify(this, "BsvApplication"), "onInit");

                    if (!OfflineStationCollection.initialized) {
                        OfflineStationCollection.initialized = true;
                        // Station startup runs on its own thread, so initApp returns without
                        // waiting for it.
                        val t = Thread(StartupRunnable(this, 2));
                        t.start();
                    }
                } catch (e: Throwable) {
                    AppLog.trace(AppLog.identify(this, "BsvApplication"), "onCreate")
                }
            } catch (e: Throwable) {
                AppLog.trace(AppLog.identify(this, "BsvApplication"), "inInit")
            }

        }
    }


    /**
     * Returns true only for the first call that completes. A repeated call, or one that throws,
     * returns false.
     */
    fun initInstance(): Boolean {
        if (initInstanceDone) {
            return false;
        }
        initInstanceDone = true;

        AllowAllTrustManager.initialized = true

        try {
            // Tablets switch both request hosts before any other setup here.
            if (DialogNav.isTablet()) {
                BsvRequest.defaultHost = "service.example";
                BsvRequest.alternateHost = "app.example";
            }

            AirSettings.getInstance(this).putInt(
                "ShopID", 51);
            AirSettings.getInstance(this).putInt(
                "ShopCode", 13597);

            // Registers this app's activity classes in the shared settings and storage objects, so
            // those objects point at this app's screens.
            AirSettings.getInstance(this).mapActivity = MapActivity::class.java;
            AirSettings.getInstance(this).tableActivity =
                TableActivity::class.java;
            AirSettings.getInstance(this).configActivity =
                ConfigActivity::class.java;
            BsvStorage.sampleActivity = ConsentActivity::class.java;

            AirSettings.getInstance(this).putString(
                "AppName",
                getString(R.string.app_name));

            // The language code is taken once, at this point. A later locale change does not
            // rebuild this string.
            DialogNav.privacyPolicyUrl = "https://app.example/PrivacyPolicyAirQuality3.aspx?la=" + DialogNav.getLanguageCode();


            BsvStorage.altSampleClass = TableActivity::class.java;
            AppLog.trace(AppLog.identify(this, "BsvApplication"), "initInstance")
            return true;
        } catch (e: Throwable) {
            AppLog.traceError(AppLog.identify(this, "BsvApplication"), "initInstance", e)
        }
        return false;
    }

    /**
     * The locale is updated before widgets are redrawn asynchronously, so the redraw sees the new
     * locale. The super call happens inside updateLocale.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        updateLocale(newConfig)

        BsvWidgetProviderWorker.updateWidgetsAsync(0, null, "onConfigurationChanged", false, false)
    }

    /**
     * Changes DialogNav.locale only when it was already set. Size is -1 when the list is null, and
     * an empty list leaves the locale unchanged. Example: locales [fr-FR, en] give
     * DialogNav.locale = fr-FR and a log of "localeList=2 setDefaultLocale to=fr".
     */
    fun updateLocale(newConfig: Configuration) {
        val isNightMode = AppUtils.isNightMode(this)
        if (DialogNav.locale != null) {
            try {
                val locales = newConfig.locales
                val size = locales?.size() ?: -1
                val locale = if (size > 0) locales[0] else null
                if (locale != null) {
                    DialogNav.locale = locale
                }
                AppLog.trace("BsvLocaleHelper",
                    "onConfigurationChanged localeList=" + size + " setDefaultLocale to=" + if (locale != null) locale.getLanguage() else null)
            } catch (e: Throwable) {
                AppLog.traceError("BsvLocaleHelper", "onConfigurationChanged", e)
            }
        }
        Locale.getDefault()
        AppLog.trace(AppLog.identify(this, "BsvApplication"),
            "onConfigurationChanged isNightMode=" + isNightMode)
        // Because this calls super.onConfigurationChanged, any other caller of updateLocale also
        // triggers the Application handler.
        super.onConfigurationChanged(newConfig)
    }



    override fun onCreate() {
        super.onCreate()

        try {
            Locale.getDefault()
            // Registered as early as possible, so process lifecycle events after creation are
            // observed.
            ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)

            // contextOrDefault and loadString depend on this. Before this line they can only
            // return a passed context or the current activity.
            instance = this;
            startTimeMillis = System.currentTimeMillis();

            val context = this;
            val sp = BsvStorage.getInstance(context);

            // -100 means the night mode has not been read from the settings yet
            if (BsvStorage.nightDayMode == -100) {
                // When nothing is stored, -1 is used, which applyNightMode turns into
                // follow-system on Android 10 and later.
                BsvStorage.nightDayMode = sp.getInt("NightDayMode", -1);
            }
            // Applied before AppUtils.isNightMode is read below, so the logged value reflects
            // the stored mode.
            applyNightMode(context, BsvStorage.nightDayMode);

            val isNightMode = AppUtils.isNightMode(context)
            if (!AllowAllTrustManager.initialized) {
                try {
                    AllowAllTrustManager.allowAllSSL();
                } catch (e: Throwable) {
                    AppLog.traceError(AppLog.identify(this, "BsvApplication"), "onCreate allowAllSSL", e)
                }
            }

            // Runs on a separate thread, so onCreate does not wait for it.
            Thread(BackgroundRunnable(11, this)).start();
            AppLog.trace(AppLog.identify(this, "BsvApplication"),
                "onCreate isNightMode=" + isNightMode)
        } catch (e: Throwable) {
            AppLog.traceError(AppLog.identify(this, "BsvApplication"),
                "onCreate", e);
        }
    }

    override fun onLowMemory() {
        try {
            super.onLowMemory()
            // A static counter reported by appendStatus.
            lowMemoryCount++;
            AppLog.trace("BsvApplication", "onLowMemory")
        } catch (e: Throwable) {
            AppLog.traceError("BsvApplication", "onLowMemory", e)
        }
    }


    fun terminate() {
        AppLog.trace(AppLog.identify(this, "BsvApplication"),
            "onTerminate")
        super.onTerminate()
    }

    /**
     * Logs, then delegates to terminate, which logs again and calls the framework's onTerminate.
     */
    override fun onTerminate() {
        AppLog.trace("AirApplication", "onTerminate")
        terminate()
    }


    companion object {

        @JvmField
        var instance: AirApplication? = null

        @JvmField
        var lowMemoryCount = 0;


        @JvmStatic
        fun contextOrDefault(context: Context?): Context? {
            if (context != null) {
                return context;
            }
            val currentActivity = BsvActivity.current
            if (currentActivity != null) {
                return currentActivity;
            }
            return instance;
        }

        @JvmStatic
        fun loadString(resourceId : Int): String {
            // Throws a NullPointerException when contextOrDefault finds no context, for example
            // before onCreate with no activity open.
            return contextOrDefault(null)!!.getString(resourceId);
        }

        @JvmStatic
        fun initStatic(launcher: AppCompatActivity, skipInitApp: Boolean) {
            try {
                var applicationContext: Application? = instance;
                if (applicationContext == null) {
                    applicationContext = launcher.application;
                }
                if (applicationContext != null) {
                    if (applicationContext is AirApplication) {
                        val app: AirApplication = applicationContext;
                        app.initInstance();
                        if (!skipInitApp) {
                            app.initApp(launcher);
                        }
                    }
                }
            } catch (e: Throwable) {
                AppLog.traceError("BsvApplication", "initStatic", e)
            }
        }

        @JvmStatic
        fun applyNightMode(
            context: Context?,
            inputMode: Int
        ) {
            var newNightMode = inputMode;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Example: input 3 becomes -1 (follow-system), which equals the initial
                // lastNightMode, so no call is made. Input 2 differs from -1, so the mode is set
                // and lastNightMode becomes 2.
                if (newNightMode != AppCompatDelegate.MODE_NIGHT_NO && newNightMode != AppCompatDelegate.MODE_NIGHT_YES) {
                    newNightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                }
                try {
                    if (newNightMode != lastNightMode) {
                        lastNightMode = newNightMode;

                        AppCompatDelegate.setDefaultNightMode(newNightMode);

                        AppLog.trace("BsvApplication",
                            "setNightMode OK newNightMode=" + newNightMode + " isNightMode=" + AppUtils.isNightMode(
                                context) + " saveToStorage=" + false)
                    }
                } catch (e: Throwable) {
                    AppLog.traceError("BsvApplication",
                        "setNightMode error. newNightMode=" + newNightMode, e)
                }
            }
        }

        @JvmField
        var lastNightMode = -1;


        @JvmStatic
        fun startLastActivity(context: AppCompatActivity): Boolean {
            val isLastActivityMap = MapPreferences.getInstance(context).getBoolean("isLastActivityMap", true)

            var geoPointKey = AirSettings.getInstance(context).getString(
                "AirStationLast", null)
            if (TextUtils.isEmpty(geoPointKey)) {
                geoPointKey = MapPreferences.getInstance(context).getString("stationDialog", null)
            }
            val activityClass: Class<*> =
                if (isLastActivityMap || TextUtils.isEmpty(geoPointKey)
                )
                    MapActivity::class.java
                else TableActivity::class.java


            AppLog.trace("AirApplication",
                "startLastActivity geoPointKey=" + (if (TextUtils.isEmpty(geoPointKey)) "null" else geoPointKey) +
                        " isLastActivityMap=" + isLastActivityMap + " activityClass=" + activityClass.toString());
            // The key is passed as the StationKey extra even when the map is opened, and it may be
            // null.
            return BsvActivity.startActivityWithExtras(context, activityClass, null, "StationKey", geoPointKey, null, 0);
        }

        @JvmField
        var lastRepeatLoadMillis: Long = 0


    }

    /**
     * обновление данных по станции синхронно.
     */
    fun refreshStationSync(context: Context?, stationKey: String?, mustUpdate: Boolean, fromWorked: Boolean): Boolean {
        // Looks for the station first in the online collection and then in offlineInstance.
        // getOfflineInstance(context) is tried only when no online collection exists. Returns
        // false for an empty key or a missing station, otherwise the station's own refresh result.
        if (TextUtils.isEmpty(stationKey)) {
            AppLog.traceError("AirStations", "refreshFromInternetSync failed: empty key. async=", null);
            return false;
        }

        val primaryStations = OfflineStationCollection.onlineInstance
        var station = (if (primaryStations != null && !TextUtils.isEmpty(stationKey))
            primaryStations.getStation(context, stationKey, false) else null) as AirStation?
        if (station == null) {
            val secondaryStations = OfflineStationCollection.offlineInstance
            station = (if (secondaryStations != null && !TextUtils.isEmpty(stationKey))
                secondaryStations.getStation(context, stationKey, false) else null) as AirStation?
        }
        if (station == null && OfflineStationCollection.onlineInstance == null) {
            station = OfflineStationCollection.getOfflineInstance(context).getStation(context, stationKey, false) as AirStation?
        }
        if (station == null) {
            AppLog.traceError("AirStations", "refreshFromInternetSync failed: station not found: " + stationKey, null);
            return false;
        }

        return station.refreshFromInternetSync(context, mustUpdate, fromWorked);
    }

    fun startRepeatedLoad() {
        val now = System.currentTimeMillis();
        // Runs at most once per 60,000 ms. Example: calls at t and t+30 s do nothing on the second
        // call, while a call at t+60 s passes and starts another async geo-point refresh.
        if (now - lastRepeatLoadMillis >= 60_000) {
            lastRepeatLoadMillis = now;
            BsvGeoPointUpdateWorker.refreshFromInternetAsync(null, "updateWidgetsOnAppStart", false);
            // Scheduling is tried once per process. The flag is set before the try, so a failure
            // is only logged and not retried.
            if (!BsvRepeatUpdateWorker.enabled) {
                BsvRepeatUpdateWorker.enabled = true
                try {
                    // Uses the companion instance, so this needs onCreate to have run.
                    val workManager = WorkManager.getInstance(instance!!.applicationContext)
                    // get() blocks the calling thread until WorkManager returns the list. A null
                    // list gives size -1, which counts as "none" and leads to enqueueing.
                    val workInfos = workManager.getWorkInfosByTag("RepeatedInternetLoad").get()
                    val size = workInfos?.size ?: -1
                    if (size <= 0) {
                        AppLog.trace("BsvRepeatUpdateWorker", "startRepeatedInternetLoad old workInfo size=" + size)
                        // The job runs only on an unmetered network while the battery is not low.
                        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.UNMETERED)
                                .setRequiresBatteryNotLow(true).build()
                        val inputValues = LinkedHashMap<String, Any?>()
                        inputValues["Always"] = true
                        inputValues["SaveToFile"] = true
                        val inputData = Data(inputValues)
                        Data.toByteArrayInternal(inputData)
                        // repeat every 12 hours
                        val requestBuilder = PeriodicWorkRequest.Builder(BsvRepeatUpdateWorker::class.java, 12, TimeUnit.HOURS)
                        @Suppress("UNCHECKED_CAST")
                        requestBuilder.addTag("RepeatedInternetLoad")
                        requestBuilder.addTag("BSV_WORK")
                        requestBuilder.setInputData(inputData)
                        requestBuilder.setConstraints(constraints)
                        // enqueue is not unique, so the tag check above is what keeps a second
                        // periodic job from being added.
                        workManager.enqueue(requestBuilder.build())
                        return
                    }
                    // When jobs with the tag already exist, each is logged and nothing new is
                    // scheduled.
                    for (workInfo in workInfos!!) {
                        AppLog.trace("BsvRepeatUpdateWorker",
                            "startRepeatedInternetLoad old list not empty. Size=" + size + " workInfo=" + workInfo)
                    }
                } catch (e: Throwable) {
                    AppLog.traceError("BsvRepeatUpdateWorker", "run startRepeatedInternetLoad", e)
                }
            }
        }
    }

    /**
     * An empty geoKey forces foreground mode. In background mode, a station found in the offline
     * collection is loaded and refreshed synchronously here, and the widgets are then told not to
     * update in the background. Example: key present, updateInBg true, station missing gives
     * widgets updateInBg = true.
     */
    fun updateWidgets(context: Context?, geoKey: String?, updateInBg: Boolean) {
        try {
            var updateInBg = updateInBg;
            if (TextUtils.isEmpty(geoKey)) {
                updateInBg = false;
            }
            var widgetUpdateInBg = false;
            val station = if (updateInBg && !TextUtils.isEmpty(geoKey))
                OfflineStationCollection.getOfflineInstance(context).getStationForWidget(0, context, geoKey, true) as AirStation?
            else null;
            if (station != null) {
                station.loadIfNotLoaded(context);
                station.refreshFromInternetSync(context, true, true);
            } else {
                widgetUpdateInBg = updateInBg;
            }
            AirWidgetProvider.getInstance().updateAppWidgets(context, geoKey, widgetUpdateInBg);
            AirWidgetProviderGraph.getGraphInstance().updateAppWidgets(context, geoKey, widgetUpdateInBg);
            AirWidgetProviderIndicator.getIndicatorInstance().updateAppWidgets(context, geoKey, widgetUpdateInBg);
            AirWidgetProviderCircle.getCircleInstance().updateAppWidgets(context, geoKey, widgetUpdateInBg);
        } catch (e: Throwable) {
            AppLog.traceError("AirWidgetProvider", "updateGraphAndTableWidgetSync", e)
        }
    }

    /**
     * isRefreshing on the offline collection stops overlapping runs. A skipped call returns true.
     * Widget stations are refreshed first, then the offline keys with the widget names passed in.
     * The flag is cleared on success and on exceptions, and the return is false only after an
     * exception.
     */
    fun refreshAllSync(): Boolean {
        val stations = OfflineStationCollection.getOfflineInstance(this);
        if (stations.isRefreshing) {
            AppLog.trace("AirStations",
                "refreshFromInternetWithWidgets skip. Already refreshing)");
            return true;
        }
        var started = false;
        stations.isRefreshing = true;

        val startedTime = System.currentTimeMillis();
        try {
            val setWidgets = AirWidgetProvider.collectNames(this)
            val setGeoPointsOffline =
                stations.getKeys()
            AppLog.trace("AirStations",
                "refreshFromInternetWithWidgets setWidgets=" + AppLog.arrayToString(
                    setWidgets
                ) + " setGeoPointsOffline=" + AppLog.arrayToString(
                    setGeoPointsOffline
                ))
            if (setWidgets != null) {
                OfflineStationCollection.refreshFromInternetSync(this, setWidgets, null);
            }

            if (setGeoPointsOffline != null) {
                OfflineStationCollection.refreshFromInternetSync(this, setGeoPointsOffline, setWidgets);
            }
            stations.isRefreshing = false;
            started = true;
        } catch (e: Throwable) {
            stations.isRefreshing = false;
            AppLog.traceError("AirStations", "refreshFromInternetSync", e);
        }
        if (started) {
            AppLog.trace("AirStations",
                "refreshFromInternetWithWidgets: end. " + AppLog.durationSince(startedTime));
        }
        return started;
    }

    fun updateAdsConsent(activity: ConsentActivity?, isPersonalised: Boolean) {
        // Purchased users skip everything here, including the timestamp write below.
        if (BsvStorage.getInstance(this).isPurchased(true, true, true)) {
            return;
        }

        // The consent manager is created once and then kept in the static instance.
        if (AdsConsentManager.instance == null) {
            val manager = AdsConsentManager()
            AdsConsentListener(manager)
            manager.firstCallback = AdsConsentCallback(manager, 0)
            manager.lastRequestTime = 0L
            manager.secondCallback = AdsConsentCallback(manager, 1)
            AdsConsentManager.instance = manager
        }
        val consentManager = AdsConsentManager.instance
        // Consent is requested only when the manager reports that this activity's consent is not
        // yet handled.
        if (consentManager != null && !consentManager.isConsentHandled(activity)) {
            consentManager.requestConsent(activity, true);
        }

        // Stores the current time when ads are personalised, otherwise 0, under the key spelled
        // exactly as shown.
        BsvStorage.getInstance(null)
            .putLong(
                "AdsPesronalised",
                if (isPersonalised) System.currentTimeMillis() else 0L
            );
    }

}
