/*
 * Holds one of four tests, chosen by the kind number: kind 0 tests whether a GeoPoint is pinned,
 * kind 1 whether a string is non-empty, kind 2 whether a Purchase is in an accepted state, and any
 * other number whether a PurchaseItem is purchased.
 */
package app.map;

import android.text.TextUtils;

import java.util.function.Predicate;

import billing.PurchaseItem;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState;

// Several unrelated predicates share this class, chosen by kind.
public final class StationFilterPredicate implements Predicate {
    public final int kind;

    public StationFilterPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object obj) {
        switch (kind) {
            case 0:
                return ((GeoPoint) obj).isPinned();
            case 1:
                return !TextUtils.isEmpty((String) obj);
            case 2: {
                // A null purchase, or one with no state, fails the test. Only the CONFIRMED,
                // CONSUMED and PAID states pass.
                Purchase p = (Purchase) obj;
                PurchaseState state = p == null ? null : p.getPurchaseState();
                return state != null && (state == PurchaseState.CONFIRMED
                        || state == PurchaseState.CONSUMED
                        || state == PurchaseState.PAID);
            }
            // Every kind other than 0, 1 and 2 uses this branch.
            default: {
                PurchaseItem item = (PurchaseItem) obj;
                return item.isPurchased();
            }
        }
    }
}
