/*
 * Array generator: apply(i) returns a new empty String array of length i whatever kind was given,
 * suited to calls such as Stream.toArray that take an IntFunction.
 */
package app.airquality;

import com.galrarel.bsvairqualitylib.AirWidgetProvider;

import java.util.function.IntFunction;

public final class StringArrayFactory implements IntFunction {
    public final int kind;

    public StringArrayFactory(int i) {
        this.kind = i;
    }

    @Override
    public final Object apply(int i) {
        switch (this.kind) {
            case 0:
                int[] ids = AirWidgetProvider.WIDGET_TYPE_NAME_IDS;
                return new String[i];
            default:
                return new String[i];
        }
    }
}
