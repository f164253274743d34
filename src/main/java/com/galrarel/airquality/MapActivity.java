/*
 * Map screen built on the library map activity; onCreate goes straight to onCreateImpl, and logs
 * use "MapActivity".
 */
package com.galrarel.airquality;

import android.os.Bundle;

import com.galrarel.bsvairqualitylib.AirQualityActivityMap;

public class MapActivity extends AirQualityActivityMap {
    @Override
    public final String getLogTag() {
        return "MapActivity";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
      onCreateImpl(savedInstanceState);
    }
}
