/*
 * Runnable that passes a file name, its content and an append flag to an EmailShareTask through
 * onShareResult, and logs any exception instead of letting it reach the thread that runs the task.
 */
package app.dialog;

public final class SaveFileTask implements Runnable
{
    public final EmailShareTask callback;
    public final boolean append;
    public final String fileName;
    public final String content;

    public SaveFileTask(EmailShareTask callback, boolean append, String fileName, String content) {
        this.callback = callback;
        this.append = append;
        this.fileName = fileName;
        this.content = content;
    }

    @Override
    public void run() {
        try 
        {
            callback.onShareResult(fileName, content, append);
        } catch (Throwable fb)
        {
            AppLog.traceError("BsvFile", "saveAsync onResult", fb);
        }
        
    }
}
