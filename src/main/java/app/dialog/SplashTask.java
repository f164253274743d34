/*
 * Runnable bound to a SplashActivity and a kind code; when run with kind 0 it tells the activity
 * to start its next activity.
 */
package app.dialog;

import com.galrarel.airquality.SplashActivity;

public final class SplashTask implements Runnable {
    public final int kind;
    public final SplashActivity splashActivity;

    public SplashTask(SplashActivity splashActivity, int kind) {
        this.kind = kind;
        this.splashActivity = splashActivity;
    }

    @Override
    public void run() {
        // Any kind other than 0 takes the default branch, which starts no activity.
        int type = kind;
        SplashActivity splashActivity = this.splashActivity;
        switch (type) {
            case 0: {
                splashActivity.startNextActivity();
                return;
            }
            default: {
                splashActivity.getClass();
                return;
            }
        }
    }
}
