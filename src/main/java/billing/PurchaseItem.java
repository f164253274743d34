/*
 * Models one tracked product together with its store details, payment result and known purchases,
 * and reports when it becomes purchased. PurchasesList creates the items and fills product and
 * purchases. A purchase added through addPurchase or a successful paymentResult can make
 * isPurchased true. setPurchased forwards that state to the loader's listener or, without one,
 * straight to BsvStorage. getOfferText builds offer text from the product's price label or trial
 * period.
 */
package billing;

import app.billing2.PurchaseListener;
import app.dialog.AppLog;
import app.dialog.DialogNav;
import app.dialog.BsvStorage;
import app.map.StationFilterPredicate;

import android.content.Context;
import android.text.TextUtils;

import com.galrarel.airquality.AirApplication;
import com.galrarel.airquality.R;

import java.util.ArrayList;

import ru.rustore.sdk.billingclient.model.product.Product;
import ru.rustore.sdk.billingclient.model.product.ProductSubscription;
import ru.rustore.sdk.billingclient.model.product.SubscriptionPeriod;
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;

/**
 * Represents a product (subscription or product) and its associated purchases.
 */
public final class PurchaseItem {

    /** The specific product ID (e.g., subscription ID). */
    public String productId;

    /** RuStore-specific product details, contains price and status information. */
    public Product product;

    /** List of RuStore purchase objects associated with this item. */
    public ArrayList<Purchase> purchases;

    /** The product type (2 = product, 1 = subscription). */
    public int type;

    /**
     * Reference to the parent loader.
     * This allows the item to report its "Purchased" state changes.
     */
    public PurchaseLoader manager;

    /** The final result of the purchase flow from RuStore. */
    public PaymentResult paymentResult;

    /**
     * Adds a new purchase to this product item and updates the purchased status.
     *
     * @param c        The context for updating the persistent storage.
     * @param purchase The RuStore purchase object.
     */
    public void addPurchase(Context c, Purchase purchase) {
        if (purchase == null) {
            return;
        }
        if (purchases == null) {
            purchases = new ArrayList<>();
        }
        // The purchased state and the stored flag are captured before the new purchase is added,
        // so the checks below can tell a change from a repeat.
        final boolean isPurchased = isPurchased();
        // A new list is built and assigned instead of adding in place, so any reference to the
        // previous list keeps its old contents.
        final ArrayList<Purchase> purchases2 = (purchases == null || purchases.isEmpty()) ? new ArrayList<>() : new ArrayList<>(purchases);
        boolean setPurchased = BsvStorage.getInstance(null).isPurchased(true, true, true);
        purchases2.add(purchase);
        purchases = purchases2;
        // Nothing is reported while the item is still not purchased after this purchase.
        if (!isPurchased()) {
            return;
        }
        // Skipped only when the item was already purchased and storage already reports purchased.
        // A first purchase, or a purchased item whose stored flag is not set, goes on to
        // setPurchased.
        if (isPurchased && setPurchased) {
            return;
        }
        setPurchased(c, "addPurchase");
    }

    /**
     * Returns summary information about the item, including price and trial availability.
     */
    public String getOfferText() {
        // Type 2 gets a price-based text; if the price label is empty this branch falls through to
        // return null.
        if (type == 2) {
            String price = product == null ? null : product.getPriceLabel();
            if (!TextUtils.isEmpty(price)) {
                String offerText = AirApplication.loadString(R.string.pro_offer_no_ads_567fa);
                // The offer text carries "99" as a placeholder for the price
                offerText = offerText.replace("99", price);
                return offerText;
            }
        } else if (type == 1) {
            ProductSubscription subs = product == null ? null : product.getSubscription();
            SubscriptionPeriod p = subs == null ? null : subs.getFreeTrialPeriod();
            String trialDays;
            // Only trial periods of exactly 1 or 7 days have a text. Any other length, or no
            // trial, leaves trialDays null for the join below.
            if (p == null) {
                trialDays = null;
            } else {
                switch (p.getDays()) {
                    case 1:
                        trialDays = AirApplication.loadString(R.string.offer_1_day_trial_569fa);
                        break;
                    case 7:
                        trialDays = AirApplication.loadString(R.string.offer_7_days_trial_5643);
                        break;
                    default:
                        trialDays = null;
                        break;
                }
            }
            return DialogNav.joinNonEmpty(trialDays, AirApplication.loadString(R.string.offer_no_ads_56489), true, ". ");
        }
        // Types other than 1 and 2, and a type 2 item without a price label, have no offer text.
        return null;
    }

    /**
     * Checks if the user has an active purchase or subscription for this item.
     *
     * @return true if the item is considered "Purchased" (Paid).
     */
    public boolean isPurchased() {
        // A successful payment result counts as purchased even when no purchase objects are held.
        return (paymentResult instanceof PaymentResult.Success)
                ||
                (
                    purchases != null &&
                    !purchases.isEmpty() &&
                    purchases.stream().anyMatch(new StationFilterPredicate(2))
                );
    }

    /**
     * Updates the local storage to flag the product as purchased.
     *
     * @param c     The context.
     * @param error Detailed message for logging/tracing.
     */
    public void setPurchased(Context c, String error) {
        // The trace is written before the manager check, so it also appears for items with no
        // manager.
        AppLog.trace(AppLog.identify(this, "RuStorePurchaseItem"), AppLog.truncate(15000, error) + " setPurchased true " + this);
        // Without a manager nothing is stored, since both the listener lookup and the item's link
        // to its loader go through it.
        if (manager == null) {
            return;
        }
        String productId2 = productId;
        final int type2 = type;
        PurchaseListener listener = manager.listener;
        // The listener takes precedence, and storage is written directly only when none is set.
        // Both paths always pass true, so this method never clears a purchased state.
        if (listener != null) {
            listener.onPurchaseState(type2, c, productId2, true);
        } else {
            BsvStorage.getInstance(c).setPurchasedBy(productId2, type2, true);
        }
    }

    /**
     * Used in setPurchased traces and by PurchasesList.describe. It calls isPurchased, so it
     * reflects the current payment and purchase state.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(AppLog.identify(this, "RuStorePurchaseItem"));
        sb.append(" ").append(AppLog.truncate(150, productId));
        sb.append(" type=").append(type);
        sb.append(" isPurchased=").append(isPurchased());
        sb.append(" product=");
        sb.append(((product == null) ? "null" : product));
        sb.append(" paymentResult=");
        sb.append(((paymentResult == null) ? "null" : paymentResult));
        sb.append(" purchases=").append(((purchases == null) ? "null" : purchases.size()));
        return sb.toString();
    }
}
