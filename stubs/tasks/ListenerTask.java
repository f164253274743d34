// Stand-in for a small library runnable (not the real library): kind 14 cancels the job it holds.
package tasks;

import coroutines.ScopeJob;

public final class ListenerTask implements Runnable {
    public final int kind;
    public final Object target;

    public ListenerTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 14 && target != null) {
            ((ScopeJob) target).cancel();
        }
    }
}
