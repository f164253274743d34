// Stand-in for the coroutine Job key (not the real library): the key of the job in a context.
package coroutines;

public final class JobKey {
    public static final JobKey INSTANCE = new JobKey();

    private JobKey() {
    }
}
