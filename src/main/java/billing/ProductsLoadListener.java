/*
 * Receives the result of a product query for a PurchasesList and writes it back into that list's
 * state. A failure clears the loading flag and records the message. A success attaches each
 * returned Product to the matching PurchaseItem and rebuilds activeProductIds in the order of the
 * tracked ids.
 */
package billing;

import app.async.FailureListener;
import app.async.NodeSink;
import app.dialog.AppLog;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.rustore.sdk.billingclient.model.product.Product;
import ru.rustore.sdk.billingclient.model.product.ProductStatus;

public final class ProductsLoadListener implements FailureListener, NodeSink {

    public final PurchasesList owner;

    public ProductsLoadListener(PurchasesList owner) {
        this.owner = owner;
    }

    /**
     * The context is accepted but not stored, so both constructors behave the same.
     */
    public ProductsLoadListener(PurchasesList owner, Context context) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Throwable error) {
        final PurchasesList owner = this.owner;
        owner.isLoadingProducts = false;
        // A null error is recorded as the text "null", so productsError is non-null after any
        // failure.
        owner.productsError = error == null ? "null" : error.getMessage();
        AppLog.traceError(owner.getLogTag(), "loadProducts FailureListener type=" + owner.type, error);
    }

    @Override
    public void onSuccess(Object data) {
        @SuppressWarnings("unchecked")
        final List<Product> products = (List<Product>) data;
        final PurchasesList owner = this.owner;
        // isLoadedProducts is set even when the returned list is null or empty.
        owner.isLoadedProducts = true;
        owner.isLoadingProducts = false;
        owner.productsError = null;
        final List<String> ids = owner.productIds;
        final HashMap<String, PurchaseItem> items = owner.products;
        // Matching needs both returned products and pre-created items. Otherwise the earlier
        // product fields and activeProductIds are left as they were.
        boolean setProducts = (products != null && !products.isEmpty())
                &&
                (items != null && !items.isEmpty());
        int countOk = 0;
        int countErrors = 0;
        if (setProducts) {
            for (Product product: products) {
                String productId = product == null ? null : product.getProductId();
                PurchaseItem item = owner.getProduct(productId);
                // Returned products whose id, or null product, has no tracked item are only
                // counted, not added.
                if (item == null) {
                    countErrors++;
                } else {
                    countOk++;
                    item.product = product;
                }
            }
            owner.activeProductIds = new ArrayList<>();
            if (ids != null && !ids.isEmpty()) {
                for (String id: ids) {
                    PurchaseItem item = owner.getProduct(id);
                    if (item != null) {
                        ProductStatus status = item.product == null ? null : item.product.getProductStatus();
                        // A missing status keeps the id, so a tracked id the server did not return
                        // stays active; e.g. ids [a, b, c] with a ACTIVE and b not active gives
                        // [a, c].
                        if (status == null || status == ProductStatus.ACTIVE) {
                            owner.activeProductIds.add(id);
                        }
                    }
                }
            }
            // OK is logged only when the number of matches equals the number of tracked items.
            AppLog.trace(
                    owner.getLogTag(),
                    "setProducts " + (((countOk == items.size())) ? "OK" : (("errors"))) + " countOK=" + countOk +
                    " products=" + products.size() +  " items=" + items.size() + " idsActive=" + owner.activeProductIds.size()
                    + " countNotFound=" + countErrors);
        } else {
            AppLog.traceError(owner.getLogTag(), "setProducts failed: empty list", null);
        }
        AppLog.trace(owner.getLogTag(), "loadProducts OK. type= " + owner.type +
                " size=" + ((products == null) ? "null" : products.size()));
    }

}
