// Stand-in for a store SDK mapper (not the real library): maps fetched product records to the
// model list, dropping empty entries.
package mapping;

import java.util.ArrayList;
import java.util.List;

public class ProductMapper {
    public List mapToModel(List products) {
        List result = new ArrayList();
        if (products != null) {
            for (Object product : products) {
                if (product != null) {
                    result.add(product);
                }
            }
        }
        return result;
    }
}
