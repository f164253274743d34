/*
 * Tracks one product type's ids and the PurchaseItem created for each. loadProducts starts an
 * asynchronous product query through the owner's client, and ProductsLoadListener later attaches
 * product details and fills activeProductIds. setPurchases resets every item and hands each
 * incoming purchase to its item. Because getProductAt indexes activeProductIds, positional lookups
 * return null until a product load has succeeded.
 */
package billing;

import app.async.LazyLogger;
import app.bridge2.ILocationService;
import app.dialog.AppLog;
import app.map.StationFilterPredicate;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.internal.ads.Np;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.rustore.sdk.billingclient.model.purchase.Purchase;

public final class PurchasesList {

    /** Type of products in this list. */
    public final int type;

    /** Reference back to the manager. */
    public final PurchaseLoader owner;

    /** Logger helper to get unique tags for this specific list (Product vs Subscription). */
    public String getLogTag() {
        return AppLog.identify(this, "RuStorePurchasesList_" + type);
    }

    /** Initial list of RuStore product IDs to track. */
    public final List<String> productIds;

    /** Map of product IDs to their [PurchaseItem] objects for easy lookup. */
    public final HashMap<String, PurchaseItem> products;

    /** Indicates if the RuStore product details are currently being fetched from the server. */
    public boolean isLoadingProducts = false;

    /** Detailed error message if the product loading failed. */
    public String productsError;

    /** RuStore-specific list of active product IDs. */
    public ArrayList<String> activeProductIds;

    /** Indicates if the RuStore product details have been successfully fetched at least once. */
    public boolean isLoadedProducts = false;

    /**
     * Initializes the store list with a list of IDs to track.
     * Pre-creates the [PurchaseItem] map.
     *
     * @param type        The product type.
     * @param owner       The PurchaseLoader manager instance.
     * @param productIds2 The list of RuStore IDs to track.
     */
    public PurchasesList(int type, PurchaseLoader owner, List<String> productIds2) {
        this.type = type;
        this.owner = owner;
        this.productIds = productIds2;
        products = new HashMap<>();
        // A null id list leaves the map empty. For duplicate ids the map keeps one item per id,
        // the later one replacing the earlier.
        if (productIds2 != null) {
            for (String id : productIds2) {
                PurchaseItem item = new PurchaseItem();
                // Each item starts with an empty, non-null purchase list and points at the same
                // loader, which setPurchased needs for reporting.
                item.purchases =  new ArrayList<>();
                item.type = type;
                item.manager = owner;
                item.productId = id;
                products.put(id, item);
            }
        }
    }

    /**
     * Retrieves a product by its position in the active-products list.
     */
    public PurchaseItem getProductAt(int index) {
        // Negative or out-of-range indexes and an unloaded active list all map to a null id, which
        // getProduct turns into null.
        String id = activeProductIds == null || index < 0 || index >= activeProductIds.size() ? null : activeProductIds.get(index);
        return getProduct(id);
    }

    /**
     * Retrieves a [PurchaseItem] by its specific RuStore product ID.
     *
     * @param productId The RuStore product identifier.
     */
    public PurchaseItem getProduct(String productId) {
        // Null or empty ids return null without touching the map.
        return products == null || TextUtils.isEmpty(productId) ? null : products.get(productId);
    }

    /**
     * Returns a diagnostic string showing the current state of the list,
     * including loading status and details for all managed products/purchases.
     *
     * @return A multi-line formatted string of the current state.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append(getLogTag());
        sb.append(" ids=").append(AppLog.listToString(productIds));
        sb.append(" idsActive=").append(AppLog.listToString(activeProductIds));
        sb.append(" isLoadingPoducts=").append(isLoadingProducts);
        // Purchase loading is not tracked in this class, so these values are always reported as
        // false and errorPurchases as "null".
        sb.append(" isLoadingPurchases=").append(false)
                .append(" isLoadedPurchases=").append(false);
        sb.append(" isLoadedProducts=").append(isLoadedProducts);
        sb.append(" errorProducts=").append(AppLog.truncate(15000, productsError));
        sb.append(" errorPurchases=").append("null");
        String s = sb.toString();
        // Items are listed in HashMap iteration order, which is unspecified, and each item's
        // purchases follow right after it.
        if (products != null) {
            for (PurchaseItem product : products.values()) {
                StringBuilder line = Np.n(s, "\r\n ");
                String productText = product.toString();
                if (product.purchases != null) {
                    for (Purchase purchase : product.purchases) {
                        productText = Np.n(productText, "\r\n + ").append(purchase.toString()).toString();
                    }
                }
                s = line.append(productText).toString();
            }
        }
        return s;
    }

    public boolean hasPurchasedItems() {
        return products != null && products.values().stream().anyMatch(new StationFilterPredicate(3));
    }

    public void loadProducts(Context c) {
        // A load already in flight suppresses a new one. The flag is cleared by
        // ProductsLoadListener or by the catch below.
        if (isLoadingProducts) {
            return;
        }
        if (owner == null) {
            return;
        }
        if (productIds == null || productIds.isEmpty()) {
            return;
        }
        try {
            ILocationService bridge = owner.client == null ? null : (ILocationService) owner.client.c;
            // Without a bridge the method returns before setting the loading flag, so a later call
            // can try again.
            if (bridge == null) {
                return;
            }
            // Set before the query starts, so a call arriving while it runs returns early.
            isLoadingProducts = true;
            LazyLogger logger = bridge.queryProducts(productIds);
            // Two listeners are registered, one in each argument position of addListener. The one
            // built with the context behaves the same, since that constructor ignores it.
            logger.addListener(new ProductsLoadListener(this, c), null);
            logger.addListener(null, new ProductsLoadListener(this));
            AppLog.trace(getLogTag(), "loadProducts type=" + type);
        } catch (Throwable e) {
            // Resetting the flag here keeps a failed start from blocking all later loads.
            isLoadingProducts = false;
            AppLog.traceError(getLogTag(), "loadProducts type=" + type, e);
        }
    }

    public List<Purchase> setPurchases(Context c, List<Purchase> purchases) {
        int countOk = 0;
        ArrayList<Purchase> countErrors = null;
        try  {
            if (products != null && !products.isEmpty()) {
                // Every item's payment result and purchases are cleared first, so the incoming
                // list replaces earlier state rather than adding to it, even when it is empty.
                products.values().forEach(new PurchaseItemResetter());
            }
            if (purchases == null || purchases.isEmpty()) {
                AppLog.trace(getLogTag(), "setPurchases false: empty list ");
                // A null or empty input is returned as given, after all items have been cleared.
                return purchases;
            }
            for (Purchase p : purchases) {
                String id = p == null ? null : p.getProductId();
                // For type -1 every purchase goes to the first active product, whatever its id. If
                // no products are loaded that lookup is null, and every purchase counts as
                // unmatched.
                PurchaseItem item = type == -1 ? getProductAt(0) : getProduct(id);
                if (item == null) {
                    countErrors = countErrors == null ? new ArrayList<>() : countErrors;
                    // Unmatched purchases, including null entries in the other types, are
                    // collected for the caller. The list is created only on the first miss.
                    countErrors.add(p);
                } else {
                    countOk++;
                    item.addPurchase(c, p);
                }
            }
            AppLog.trace(getLogTag(), "setPurchases countOK=" + countOk);
        } catch (Throwable e) {
            AppLog.traceError(getLogTag(), "setPurchases", e);
        }
        // Returns null when all purchases matched; e.g. purchases with ids a and z against items a
        // and b give a list holding only the z purchase. After an exception it returns the misses
        // found so far.
        return countErrors;
    }

}
