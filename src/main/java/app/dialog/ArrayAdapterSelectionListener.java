/*
 * Spinner selection listener that maps the picked position through an optional int table and
 * pushes the result into a ShapeTreatment's flags and position.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.galrarel.bsvairqualitylib.AirQualityActivityConfig;

public final class ArrayAdapterSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int[] values;
    public final ShapeTreatment adapterHolder;
    public final AirQualityActivityConfig config;

    public ArrayAdapterSelectionListener(
            int[] values, ShapeTreatment adapterHolder, AirQualityActivityConfig config) {
        this.values = values;
        this.adapterHolder = adapterHolder;
        this.config = config;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
        try {
            // An in-range index reads the table, otherwise the raw index is used: with values {10,
            // 20}, index 1 gives 20 and index 5 gives 5.
            int value = values != null && index >= 0 && index < this.values.length ? this.values[index] : index;
            // Comparing with the stored flags skips setPosition when the mapped value is already
            // current.
            if (value != adapterHolder.flags) {
                adapterHolder.flags = value;
                adapterHolder.setPosition(value);
            }
        } catch (Throwable e) {
            AppLog.traceErrorWithToast(this.config, "BsvActivity", "setArrayAdapter onItemSelected ", e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        AppLog.trace("BsvActivity", "setArrayAdapter onNothingSelected");
    }
}
