// Stand-in for a store SDK products controller (not the real library): repository, data source,
// API and mapper, as reached by the product query.
package store;

import mapping.ProductMapper;

public class ProductsController {
    public final Repository repository;

    public ProductsController(Repository repository) {
        this.repository = repository;
    }

    public interface Api {
        java.util.List getProducts(java.util.List productIds) throws Exception;
    }

    public static class DataSource {
        public final Api api;
        public final ProductMapper mapper;

        public DataSource(Api api, ProductMapper mapper) {
            this.api = api;
            this.mapper = mapper;
        }
    }

    public static class Repository {
        public final DataSource dataSource;

        public Repository(DataSource dataSource) {
            this.dataSource = dataSource;
        }
    }
}
