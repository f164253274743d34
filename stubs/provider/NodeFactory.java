// Stand-in for a dependency-injection factory (not the real library): walks a node chain.
package provider;

public class NodeFactory implements ServiceProvider {
    public final ServiceNode node;

    public NodeFactory(ServiceNode node) {
        this.node = node;
    }

    @Override
    public Object get() {
        return node == null ? null : node.value;
    }
}
