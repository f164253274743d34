// Stand-in for a dependency-injection graph node (not the real library): a linked chain.
package provider;

public class ServiceNode {
    public Object next;
    public Object value;
}
