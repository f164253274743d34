/*
 * Holds one of three unrelated tasks in five untyped fields, and the constructor used decides what
 * each field means. The first layout sends text as a mail attachment when onResult gets choice 0.
 * The second opens a share chooser when a save reports its result. The third schedules a
 * WorkOperation on an executor for a CallbackToFutureAdapter future. Each callback casts the
 * fields back to the types its matching constructor stored.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.concurrent.Executor;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.lifecycle.MutableLiveData;

import app.work.WorkOperation;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Each method expects the field types from one constructor. onResult needs the first,
 * onShareResult the second, and attachCompleter the third. Any other pairing fails with ClassCastException.
 */
public final class EmailShareTask implements OnResultListener, ShareCallback, CallbackToFutureAdapter.Resolver {
    /**
     * A Context in the first two layouts and an Executor in the third.
     */
    public final Object owner;
    public final String label;
    public final Object primary;
    public final Object secondary;
    public final Object extra;

    public EmailShareTask(Context context, String email, String attachmentText, String subject, String body) {
        this.owner = context;
        this.label = email;
        this.primary = attachmentText;
        this.secondary = subject;
        this.extra = body;
    }

    /**
     * The field order differs from the first constructor: primary is the subject, secondary the
     * text and extra the Uri, as onShareResult reads them.
     */
    public EmailShareTask(String email, String subject, String text, Uri uri, Context context) {
        this.label = email;
        this.primary = subject;
        this.secondary = text;
        this.extra = uri;
        this.owner = context;
    }

    public EmailShareTask(Executor executor, WorkOperation runner, String name, Function0 block, MutableLiveData state) {
        this.owner = executor;
        this.primary = runner;
        this.label = name;
        this.secondary = block;
        this.extra = state;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        // The executor runs a TaskRunner that receives the completer, so the future completes from
        // that runner and not from this method.
        Executor executor = (Executor) this.owner;
        WorkOperation runner = (WorkOperation) this.primary;
        String name = this.label;
        executor.execute(new TaskRunner(runner, name, (Function0) this.secondary, (MutableLiveData) this.extra, completer));
        return Unit.INSTANCE;
    }

    @Override
    public void onResult(int which) {
        String body = (String) this.extra;
        String attachmentText = (String) this.primary;
        Context context = (Context) this.owner;
        // Only choice 0 sends the mail; any other index does nothing.
        if (which == 0) {
            DialogNav.sendMailWithTextInAttachment(context, this.label, attachmentText, (String) this.secondary, body, false);
        }
    }

    @Override
    public void onShareResult(String file, String errorLog, boolean ret) {
        String email = this.label;
        String subject = (String) this.primary;
        String text = (String) this.secondary;
        Uri uri = (Uri) this.extra;
        Context context = (Context) this.owner;
        if (ret) {
            try {
                Intent intent = new Intent("android.intent.action.SEND");
                // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be
                // an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the attached
                // uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (!TextUtils.isEmpty(email)) {
                    intent.putExtra("android.intent.extra.EMAIL", new String[]{email});
                }
                if (!TextUtils.isEmpty(null)) {
                    intent.putExtra("android.intent.extra.CC", new String[]{null});
                }
                if (!TextUtils.isEmpty(subject)) {
                    intent.putExtra("android.intent.extra.SUBJECT", subject);
                }
                if (!TextUtils.isEmpty(text)) {
                    intent.putExtra("android.intent.extra.TEXT", text);
                }
                // The attachment Uri is added unconditionally and declared as text/plain.
                intent.putExtra("android.intent.extra.STREAM", uri);
                intent.setType("text/plain");
                AppLog.trace("BsvBase", "sendMailWithTextInAttachment ");
                // A chooser lets the user pick the target app instead of sending directly.
                context.startActivity(Intent.createChooser(intent, "Share with"));
            } catch (Throwable th) {
                AppLog.traceErrorWithToast(context, "BsvBase", "sendMailWithTextInAttachment", th);
            }
        } else {
            AppLog.traceErrorWithToast(context, "BsvBase", errorLog, null);
        }
    }
}
