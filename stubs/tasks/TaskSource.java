// Stand-in for a play-services task continuation (not the real library).
package tasks;

public interface TaskSource {
    Object then(AsyncTask task);
}
