// Stand-in for Material's link from a chip to its selection group (not the real library): only
// the member this code reads, the owning group.
package app.binding;

public final class ChipBinding {
    public final Object owner;

    public ChipBinding(Object owner) {
        this.owner = owner;
    }
}
