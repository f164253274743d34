// Stand-in for a direct executor (not the real library): runs each task on the calling thread.
package futureutil;

import java.util.concurrent.Executor;

public enum DirectExecutor implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
