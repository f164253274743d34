// Stand-in for coroutine scope helpers (not the real library): a scope is an executor plus a
// cancel flag.
package runtime;

import java.util.List;
import java.util.concurrent.Executor;

public final class CoroutineScopes {
    public static final class Job {
        public volatile boolean cancelled;
        public final boolean supervisor;

        public Job(boolean supervisor) {
            this.supervisor = supervisor;
        }
    }

    public static final class Scope {
        public final Executor executor;
        public final Job job;

        public Scope(Executor executor, Job job) {
            this.executor = executor;
            this.job = job;
        }

        /**
         * Only sets the flag, so work already handed to the executor keeps running, unlike
         * Kotlin's cancel, which cancels child coroutines.
         */
        public void cancel() {
            job.cancelled = true;
        }

        public boolean isActive() {
            return !job.cancelled;
        }
    }

    public static Job supervisorJob() {
        return new Job(true);
    }

    public static Scope create(Object context) {
        Executor executor = DispatcherHolder.dispatcher;
        Job job = new Job(false);
        if (context instanceof List) {
            for (Object element : (List) context) {
                if (element instanceof Executor) {
                    executor = (Executor) element;
                } else if (element instanceof Job) {
                    job = (Job) element;
                }
            }
        }
        return new Scope(executor, job);
    }
}
