/*
 * Table screen that reuses the library table activity, supplying only its log tag.
 */
package com.galrarel.airquality;

import com.galrarel.bsvairqualitylib.AirQualityActivityTable;

public class TableActivity extends AirQualityActivityTable {

    @Override
    public final String getLogTag() {
        return "TableActivity";
    }

}
