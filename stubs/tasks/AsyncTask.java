// Stand-in for a play-services style task (not the real library): result or failure of an
// operation that has finished.
package tasks;

public abstract class AsyncTask {
    public abstract boolean isSuccessful();

    public abstract Exception failure();
}
