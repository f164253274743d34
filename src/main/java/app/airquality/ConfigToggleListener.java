/*
 * Saves a checkbox change as a boolean setting for the config's widget, then calls saveOptions.
 * Option 0 writes Header, 1 writes SettingsButton, and any other value writes RefreshButton.
 */
package app.airquality;

import app.dialog.BsvStorage;

import android.widget.CompoundButton;

import com.galrarel.bsvairqualitylib.AirQualityActivityConfig;

public final class ConfigToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int option;
    public final AirQualityActivityConfig config;

    public ConfigToggleListener(AirQualityActivityConfig config, int option) {
        this.option = option;
        this.config = config;
    }

    @Override
    public final void onCheckedChanged(CompoundButton v, boolean isChecked) {
        switch (option) {
            case 0: { // setHeader
                // Calling config.getClass() throws NullPointerException if no config was given,
                // before storage is touched.
                config.getClass();
                final BsvStorage s = BsvStorage.getInstance(config);
                int id = config.widgetId;
                s.getClass();
                // appendId combines the widget id with the name, so each widget keeps its own
                // flag, stored true when checked.
                String key = BsvStorage.appendId(id, "Header");
                s.putBoolean(key, isChecked);
                config.saveOptions();
                return;
            }
            case 1: { // setSettingsButton
                config.getClass();
                final BsvStorage s = BsvStorage.getInstance(config);
                int id = config.widgetId;
                s.getClass();
                String key = BsvStorage.appendId(id, "SettingsButton");
                s.putBoolean(key, isChecked);
                config.saveOptions();
                return;
            }
            default: { // setRefreshButton
                config.getClass();
                final BsvStorage s = BsvStorage.getInstance(config);
                int id = config.widgetId;
                s.getClass();
                String key = BsvStorage.appendId(id, "RefreshButton");
                s.putBoolean(key, isChecked);
                config.saveOptions();
            }
        }
    }
}
