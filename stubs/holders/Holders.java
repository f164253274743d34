// Stand-in for a Compose state holder factory (not the real library): a mutable box.
package holders;

public final class Holders {
    public Object value;

    public static Holders of(Object value) {
        Holders holder = new Holders();
        holder.value = value;
        return holder;
    }
}
