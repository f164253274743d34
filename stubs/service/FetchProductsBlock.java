// Stand-in for a store SDK fetch block (not the real library): asks the API for the products.
package service;

import java.util.List;

import store.ProductsController;

public class FetchProductsBlock {
    public final ProductsController.Api api;
    public final List productIds;

    public FetchProductsBlock(ProductsController.Api api, List productIds, Object continuation) {
        this.api = api;
        this.productIds = productIds;
    }

    public Object invoke() throws Exception {
        return api.getProducts(productIds);
    }
}
