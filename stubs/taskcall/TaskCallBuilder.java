// Stand-in for Play services' task API call builder (not the real library): names the call by
// its method key.
package taskcall;

public final class TaskCallBuilder {
    public boolean autoResolve;
    public String[] features;
    public int methodKey;

    /**
     * Unlike Play services, never rejects a call lacking a run callback.
     */
    public TaskCall build() {
        return new TaskCall(methodKey, features, autoResolve);
    }

    public static final class TaskCall {
        public final int methodKey;
        public final String[] features;
        public final boolean autoResolve;

        public TaskCall(int methodKey, String[] features, boolean autoResolve) {
            this.methodKey = methodKey;
            this.features = features;
            this.autoResolve = autoResolve;
        }
    }
}
