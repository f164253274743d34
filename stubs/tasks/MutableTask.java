// Stand-in for a play-services style settable task (not the real library).
package tasks;

public class MutableTask extends AsyncTask {
    public boolean canceled;
    public boolean complete;
    public Object result;
    public Exception failure;

    /**
     * Unlike Play services tasks, completing twice does not throw here.
     */
    public void setResult(Object result) {
        this.result = result;
        this.complete = true;
    }

    public void setFailure(Exception failure) {
        this.failure = failure;
        this.complete = true;
    }

    @Override
    public boolean isSuccessful() {
        return complete && !canceled && failure == null;
    }

    @Override
    public Exception failure() {
        return failure;
    }
}
