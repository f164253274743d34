/*
 * Click listener that captures a config and two ints at construction, and on click hands both
 * ints, in stored order, to the config's colour dialog.
 */
package app.dialog;

import android.view.View;

import com.galrarel.bsvairqualitylib.AirQualityActivityConfig;

/**
 * Forwards its two stored values to config.showColorDialog. Every actionType takes the same path.
 */
public final class AirQualityClickListener implements View.OnClickListener {
    public final int actionType;
    public final AirQualityActivityConfig config;
    public final int valueOne;
    public final int valueTwo;

    /**
     * valueOne and valueTwo become the first and second dialog arguments; actionType comes last
     * here but is not passed on.
     */
    public AirQualityClickListener(
            AirQualityActivityConfig config, int valueOne, int valueTwo, int actionType) {
        this.actionType = actionType;
        this.config = config;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
    }

    @Override
    public void onClick(View view) {
        // Fields are copied to locals first; actionType only picks a switch branch.
        int type = actionType;
        int first = valueOne;
        int second = valueTwo;
        AirQualityActivityConfig config = this.config;
        switch (type) {
            case 0:
                config.showColorDialog(first, second);
                return;
            default:
                config.showColorDialog(first, second);
                return;
        }
    }
}
