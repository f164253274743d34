// Stand-in for a task library's "no value" marker (not the real library): a finished task whose
// result is this object counts as having no value.
package core;

public final class NullResult {
    public static final NullResult INSTANCE = new NullResult();

    private NullResult() {
    }
}
