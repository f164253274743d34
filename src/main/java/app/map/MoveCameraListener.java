/*
 * Completes a last-location request for the map by recording the result on MapLocationHelper,
 * keeping a stored fallback, and then moving the camera and refreshing the location UI. The same
 * class also serves as the ir0.a_2 callback, and the constructor chosen decides what the four
 * object fields and the flag hold. Each callback method casts those fields back to the types that
 * its own constructor stored.
 */
package app.map;

import app.dialog.AppLog;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.yandex.mobile.ads.impl.cd;
import com.yandex.mobile.ads.impl.ir0;
import com.yandex.mobile.ads.impl.mr0;
import com.yandex.mobile.ads.impl.tv0;
import com.yandex.mobile.ads.impl.ty;

import java.io.IOException;

// Serves either as the last-location task listener or as an ads callback, depending on the constructor used.
public final class MoveCameraListener implements OnCompleteListener, ir0.a_2 {

    public final Object first, second, third, fourth;
    public final boolean flag;

    public MoveCameraListener(MapLocationHelper helper, Activity activity, boolean needSet, GoogleMap googleMap, MapScreenshotSaver screenshotSaver) {
        this.first = helper;
        this.second = activity;
        this.flag = needSet;
        this.third = googleMap;
        this.fourth = screenshotSaver;
    }

    public MoveCameraListener(cd.a_2 onResult, mr0 onResultSet, tv0 e, IOException e1, boolean logResult) {
        this.first = onResult;
        this.second = onResultSet;
        this.third = e;
        this.fourth = e1;
        this.flag = logResult;
    }

    @Override
    public void onComplete(Task task) {
        MapLocationHelper helper = (MapLocationHelper) first;
        Activity activity = (Activity) second;
        GoogleMap googleMap = (GoogleMap) third;
        MapScreenshotSaver screenshotSaver = (MapScreenshotSaver) fourth;
        boolean success = task.isSuccessful();
        boolean needSet = flag;
        if (success) {
            Location location = (Location) task.getResult();
            helper.lastKnownLocation = location;
            if (location != null) {
                helper.lastLatLong = new LatLng(location.getLatitude(), helper.lastKnownLocation.getLongitude());
                MapPreferences.getInstance(activity).putLatLng("LastLocation", helper.lastLatLong);
                AppLog.trace("BsvLocationMap", "moveCamera to " + helper.lastKnownLocation.toString() + " needToSetCurrentLocation=" + needSet);
            } else {
                helper.lastLatLong = MapPreferences.getInstance(activity).getLastLocation();
                AppLog.traceError("BsvLocationMap", "moveCamera mLastKnownLocation = null ", null);
            }
        } else {
            helper.lastLatLong = MapPreferences.getInstance(activity).getLastLocation();
            AppLog.traceError("BsvLocationMap", "moveCamera !isSuccessful ", task.getException());
        }
        helper.moveCameraToLastLocation(googleMap, screenshotSaver, activity, needSet);
        helper.updateLocationUI(activity, googleMap);
    }

    @Override
    public void invoke(Object obj) {
        ty.k((cd.a_2) first, (mr0) second, (tv0) third, (IOException) fourth, flag, (cd) obj);
    }
}
