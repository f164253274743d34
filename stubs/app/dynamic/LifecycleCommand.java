// Stand-in for Google Maps' deferred lifecycle actions (not the real SDK): command 0 starts, 1
// resumes and 2 creates the holder's delegate.
package app.dynamic;

import android.os.Bundle;

public class LifecycleCommand implements PendingAction {
    public final CallbackHolder holder;
    public final int command;
    public Bundle bundle;

    public LifecycleCommand(CallbackHolder holder, int command) {
        this.holder = holder;
        this.command = command;
    }

    @Override
    public int getState() {
        switch (command) {
            case 0:
                return 4;
            case 1:
                return 5;
            default:
                return 1;
        }
    }

    @Override
    public void run() {
        CallbackRegistry delegate = holder.delegate;
        switch (command) {
            case 0:
                delegate.onStart();
                break;
            case 1:
                delegate.onResume();
                break;
            default:
                delegate.onCreate(bundle);
                break;
        }
    }
}
