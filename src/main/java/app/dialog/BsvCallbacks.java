/*
 * Interface for components that give a title, take BsvActivity listeners, report whether they are
 * enabled and start with a Context. It also has a static helper that picks a subscription status
 * label from flags kept in BsvStorage.
 */
package app.dialog;

import android.content.Context;

import androidx.annotation.Nullable;

import com.galrarel.airquality.R;

public interface BsvCallbacks {

    @Nullable
    static String getSubscriptionText(Context context) {
        if (context == null) return null;
        final boolean isPurchasedSub = BsvStorage.getInstance(context).getInt("isPurchasedSubs", 0) == 1;
        final boolean isPurchased = BsvStorage.getInstance(context).isPurchased(false,  false, false);
        // A stored isPurchasedSubs of 1 takes priority. Otherwise the label depends on
        // isPurchased(false, false, false); for example, a flag of 0 with isPurchased true gives
        // free_version.
        return context.getString(isPurchasedSub ? R.string.extra_stations_enabled : (isPurchased ? R.string.free_version : R.string.purchase_all));
    }

    String getTitle(Context context);

    void addListener(BsvActivity constants);

    boolean removeListener(BsvActivity constants);

    boolean isEnabled();

    void onStart(Context context);
}
