// Stand-in for the app-set-id fallback client internals (not the real SDK): keeps one id per
// process, made on first request, and answers with a completed task.
package appsetclient;

import java.util.UUID;

import tasks.AsyncTask;
import tasks.MutableTask;

public class FallbackIdClient {
    private String id;

    public synchronized AsyncTask requestId() {
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        MutableTask task = new MutableTask();
        task.setResult(id);
        return task;
    }
}
