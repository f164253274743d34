/*
 * Launch screen: it initialises the application statics, shows the logo and name with a fade-in,
 * starts a background file-delete task and hands launch intents to billing. On each resume it
 * posts a SplashTask to run after delayMillis. A TimedDiskCache ticker runs with updateRunnable
 * while the screen is started or resumed and is stopped on pause, stop and destroy. The pending
 * SplashTask is dropped on pause, so leaving and returning restarts the wait. startNextActivity
 * picks the screen to open next and finishes the splash once one starts.
 */
package com.galrarel.airquality;

import app.click.ClickAdapter;

import app.tasks.FileDeleteTask;

import billing2.BillingManager;

import app.bridge.CallbackHolder;

import app.dialog.AppLog;
import app.dialog.BsvActivity;
import app.dialog.SplashTask;
import app.dialog.TimedDiskCache;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Serves both as the fade-in duration and as the SplashTask delay, in milliseconds; the
     * fade-ins run only while it is not negative.
     */
    public final int delayMillis = 500;

    /**
     * Set in onCreate and used only to log how long the screen was up before startNextActivity.
     */
    public long startTime = 0;
    public final Handler splashHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLog.trace("SplashActivity", "onCreate start");

            // Called with true here and with false again in startNextActivity.
            AirApplication.initStatic(this, true);

            startTime = System.currentTimeMillis();

            setContentView(R.layout.activity_splash);

            ((ImageView) findViewById(R.id.logo)).setImageResource(R.mipmap.ic_launcher);

            String appName = getResources().getText(R.string.app_name).toString();
            View appView = findViewById(R.id.app);
            if (appView instanceof TextView) {
                ((TextView) appView).setText(appName == null ? "" : appName);
            }

            // Also started in onStart and onResume; every call goes to the same ticker.
            startActivityTimer();
            if (delayMillis >= 0) {
                BsvActivity.fadeInView(delayMillis, findViewById(R.id.comment));
                BsvActivity.fadeInView(delayMillis, findViewById(R.id.logo));
                BsvActivity.fadeInView(delayMillis, findViewById(R.id.app));
            }

            if (findViewById(R.id.btnShare) != null)
                findViewById(R.id.btnShare).setOnClickListener(new ClickAdapter(10, this));

            Handler handler = new Handler(this.getMainLooper());
            // File deletion runs off the main thread; the task is given a handler bound to the
            // main looper.
            Thread t = new Thread(new FileDeleteTask(9, this, handler));
            t.start();

            // Billing sees the launch intent only on a fresh create, not when the activity is
            // recreated from saved state; later intents arrive through onNewIntent.
            BillingManager billing = savedInstanceState == null ? AirApplication.instance.getBilling() : null;

            if (billing != null)
                billing.onNewIntent(this, this.getIntent());

        } catch (Throwable th) {
            AppLog.traceError("SplashActivity", "onCreate", th);
        }
    }

    @Override
    public final void onResume() {
        AppLog.trace("SplashActivity", "onResume ");
        super.onResume();

        startActivityTimer();

        // Posted on every resume and dropped on pause, so one SplashTask waits at a time.
        splashHandler.postDelayed(new SplashTask(this, DEFAULT_VALUE), delayMillis);
    }

    public final void startNextActivity() {
        try {
            AppLog.trace("SplashActivity", "startActivity delay=" + (System.currentTimeMillis() - this.startTime));

            AirApplication.initStatic(this, false);

            // The ads activity is tried first; the last activity is tried only when no ads
            // activity started, and the splash finishes only if one of them did.
            if (BsvActivity.startAdsActivity(SplashActivity.this))
                finish();
            else {
                if (AirApplication.startLastActivity(this))
                    finish();
            }
        } catch (Throwable th) {
            AppLog.traceError("SplashActivity", "onResume", th);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            BillingManager billing = AirApplication.instance.getBilling();
            if (billing != null)
                billing.onNewIntent(this, intent);
        } catch (Throwable th) {
            AppLog.traceError("SplashActivity", "Intent", th);
        }
    }

    public final CallbackHolder updateRunnable;

    {
        // Instance initializer runs before any constructor body, so ticker and updateRunnable
        // exist before the first lifecycle callback; the ticker gets a 50 ms duration.
        TimedDiskCache ticker = new TimedDiskCache(false);
        ticker.duration = 50L;
        this.ticker = ticker;
        this.updateRunnable = new CallbackHolder(16, this);
    }

    public final TimedDiskCache ticker;

    private void startActivityTimer() {
        TimedDiskCache ticker = this.ticker;
        if (ticker != null)
            ticker.startActivityTimer(this, this.updateRunnable);
    }

    private void stopActivityTimer() {
        TimedDiskCache ticker = this.ticker;
        if (ticker != null) {
            ticker.stopTimer();
        }
    }

    @Override
    public final void onDestroy() {
        AppLog.trace("SplashActivity", "onDestroy");
        stopActivityTimer();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        AppLog.trace("SplashActivity", "onPause");
        stopActivityTimer();
        // Removes every pending message on splashHandler, including the SplashTask posted in
        // onResume.
        splashHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public final void onStart() {
        AppLog.trace("SplashActivity", "onStart");
        startActivityTimer();
        super.onStart();
    }

    @Override
    public final void onRestart() {
        super.onRestart();

    }

    @Override
    public final void onStop() {
        AppLog.trace("SplashActivity", "onStop");
        stopActivityTimer();
        super.onStop();
    }

}
