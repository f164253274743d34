// Stand-in for a library adapter (not the real library): runs a fetch block as a Callable.
package support;

import java.util.concurrent.Callable;

import service.FetchProductsBlock;

public class BlockAdapter implements Callable<Object> {
    public final int kind;
    public final FetchProductsBlock block;

    public BlockAdapter(int kind, FetchProductsBlock block) {
        this.kind = kind;
        this.block = block;
    }

    @Override
    public Object call() throws Exception {
        return block.invoke();
    }
}
