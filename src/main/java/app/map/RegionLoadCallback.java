/*
 * Serves as the completion or error callback for two kinds of loads, the constructor used deciding
 * what the untyped fields hold: a RegionLoader with two GeoRects and the map activity, or a
 * BsvRequest with its Context, XmlResponseHandler and listener. onComplete retries only from phase
 * 0, handing the retry a callback with phase 1, and onErrorResponse likewise retries only in phase
 * 0, passing 1 to enqueue. A successful region load merges the parsed stations into the offline
 * collection, and a request error ends in a retry or a localized message to the listener.
 */
package app.map;

import app.airquality.OfflineStationCollection;
import app.airquality.RegionLoader;
import app.dialog.AppLog;
import app.dialog.BsvRequest;
import app.dialog.CompletionListener;
import app.dialog.GeoRect;
import app.dialog.XmlResponseHandler;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrarel.bsvairqualitylib.AirQualityActivityMap;
import com.galrarel.bsvairqualitylib.R;

import java.util.Map;

public final class RegionLoadCallback implements CompletionListener, Response.ErrorListener {
    public final int phase;
    public final Object owner;
    public final Object target;
    public final Object source;
    public final String key;
    public final Object listener;

    public RegionLoadCallback(RegionLoader regionLoader, GeoRect geoRect, GeoRect geoRect2, int phase, AirQualityActivityMap airQualityActivityMap, String key) {
        this.owner = regionLoader;
        this.target = geoRect;
        this.source = geoRect2;
        this.phase = phase;
        this.listener = airQualityActivityMap;
        this.key = key;
    }

    public RegionLoadCallback(BsvRequest bsvRequest, Context context, int phase, XmlResponseHandler xmlResponseHandler, String key, CompletionListener completionListener) {
        this.owner = bsvRequest;
        this.target = context;
        this.phase = phase;
        this.source = xmlResponseHandler;
        this.key = key;
        this.listener = completionListener;
    }

    /**
     * On success the loaded stations, after replaceWithOffline, are merged into the offline
     * collection: entries outside the second rectangle are removed, the rest are synced with the
     * new rectangle, then loaded stations inside it are added and the loaded set is released.
     * lastRect and regionKey are set before the null checks, so they change even when nothing is
     * merged.
     */
    @Override
    public void onComplete(String errorText, boolean success) {
        RegionLoader regionLoader = (RegionLoader) this.owner;
        GeoRect geoRect = (GeoRect) this.target;
        GeoRect geoRect2 = (GeoRect) this.source;
        final AirQualityActivityMap airQualityActivityMap = (AirQualityActivityMap) this.listener;

        if (success) {
            regionLoader.lastRect = geoRect;
            regionLoader.regionKey = null;
            try {
                if (regionLoader.stations == null) {
                    AppLog.trace("AirQualityRegion", "processParseInMainThread null");
                    return;
                }
                long startTime = System.currentTimeMillis();
                regionLoader.stations = regionLoader.replaceWithOffline(regionLoader.stations);
                int loadedCount = ((Map) regionLoader.stations.stations).size();

                int oldCount = -1;
                int oldCount1;
                OfflineStationCollection offlineStationCollection = regionLoader.offlineStations;
                if (offlineStationCollection != null) {
                    oldCount1 = ((Map) offlineStationCollection.stations).size();
                }
                else {
                    oldCount1 = -1;
                }

                // Without an existing offline collection nothing is merged and the loaded stations
                // stay in the loader.
                if (offlineStationCollection == null) {
                    AppLog.trace("AirQualityRegion", "processParseInMainThread mStations is null");
                    return;
                }

                int deleteCount = offlineStationCollection.removeExcept(geoRect2);

                int oldDeleteCount = offlineStationCollection.syncWith(regionLoader.lastRect);

                int addedCount = offlineStationCollection.addStations(regionLoader.stations, regionLoader.lastRect);
                // Release the loaded data (not needed anymore)
                regionLoader.stations = null;
                int newCount = ((Map) offlineStationCollection.stations).size();
                regionLoader.offlineStations = offlineStationCollection;

                AppLog.trace("AirQualityRegion", "processParseInMainThread" +
                        " LeftEast=" + regionLoader.leftEast +
                        " loaded=" + loadedCount +
                        AppLog.durationSince(startTime) +
                        " removed=" + deleteCount +
                        " added=" + addedCount +
                        " oldSize=" + oldCount1 +
                        " newSize=" + newCount +
                        " deletedOld=" + oldCount +
                        " deletedOldMarkers=" + oldDeleteCount +
                        " copiedFromOld=-2");
                return;
            }
            catch (Throwable e) {
                AppLog.traceError("AirQualityRegion", "processParseInMainThread", e);
            }
            return;
        }

        // Something went wrong during loading or processing
        if (this.phase == 1) {
            // Only the retry attempt records the error text as regionKey.
            regionLoader.regionKey = errorText;
        }

        AppLog.traceError("AirQualityRegion", "loadOffLine no implemented", null);
        if (this.phase == 0) {
            // Retry once more, this time in phase 1
            regionLoader.throttle.retryCount = 2;
            // The new callback carries phase 1, so if the retry fails too it records the error
            // instead of enqueuing again.
            final RegionLoadCallback offlineRetryListener = new RegionLoadCallback(regionLoader, geoRect, geoRect2,
                    1,
                    airQualityActivityMap, this.key);
            regionLoader.throttle.enqueue(regionLoader, airQualityActivityMap,
                    key, offlineRetryListener,
                    0);
        }
    }

    /**
     * Marks the request with state 2 and logs the error, then retries when in phase 0 and
     * retryCount is at least 2 (retryCount 2 gives 0 < 1). If no retry is allowed or it cannot be
     * enqueued, the listener gets download_error with "99" replaced by the message; a cancelled
     * request reports nothing, and an exception here is only logged.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        BsvRequest bsvRequest = (BsvRequest) this.owner;
        Context context = (Context) this.target;
        XmlResponseHandler xmlResponseHandler = (XmlResponseHandler) this.source;
        String str = this.key;
        CompletionListener completionListener = (CompletionListener) this.listener;
        String strGetErrorMessage = null;
        bsvRequest.state = 2;
        try {
            strGetErrorMessage = bsvRequest.getErrorMessage(context, volleyError);
            bsvRequest.logError(strGetErrorMessage);
            if (!bsvRequest.cancelled) {
                if (this.phase == 0 && this.phase < bsvRequest.retryCount - 1) {
                    // A true result means the retry now owns the outcome, so nothing is reported
                    // here.
                    if (bsvRequest.enqueue(xmlResponseHandler, context, str, completionListener, 1)) {
                        return;
                    }
                }
            }
            if (bsvRequest.cancelled) {
                return;
            }
            completionListener.onComplete(context.getString(R.string.download_error).replace("99", strGetErrorMessage), false);
        } catch (Throwable th) {
            AppLog.traceError("BsvRequest", "onResponse ERROR getXmlObject exception", th);
        }

    }

}
