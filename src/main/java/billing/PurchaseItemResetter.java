/*
 * Clears an item's payment result and gives it an empty purchase list before purchases are
 * reapplied.
 */
package billing;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class PurchaseItemResetter implements Consumer<PurchaseItem>{

    @Override
    public void accept(PurchaseItem item) {
        item.paymentResult = null;
        item.purchases = new ArrayList<>();
    }
}
