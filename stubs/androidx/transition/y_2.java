// Stand-in for an obfuscated transition of merged library code (not the real library): a running
// transition that can be cancelled.
package androidx.transition;

public class y_2 {
    public boolean cancelled;

    public void cancel() {
        cancelled = true;
    }
}
