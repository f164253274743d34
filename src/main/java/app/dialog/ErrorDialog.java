/*
 * Dialog that shows one error text, lays itself out full width and content height, and offers a
 * button that sends a technical report with that text. create turns the raw text into the shown
 * message with buildMessage and shows the fragment; lastErrorText keeps the message so a fragment
 * recreated through the no-argument constructor shows the same text.
 */
package app.dialog;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.internal.ads.Np;

import delayed.DeferredTask;

import androidx.appcompat.app.AppCompatActivity;

public class ErrorDialog extends BaseDialogFragment {
    public static String lastErrorText;
    public final String message;

    /**
     * Stores the text both for this instance and in lastErrorText for recreation.
     */
    public ErrorDialog(String text) {
        super(2131558454);
        this.message = text;
        lastErrorText = text;
        this.dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        this.dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public ErrorDialog() {
        super(2131558454);
        this.message = lastErrorText;
        this.dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        this.dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Returns null for a null activity. Only IllegalStateException from building or showing is
     * caught; other exceptions reach the caller.
     */
    public static ErrorDialog create(AppCompatActivity activity, String text) {
        if (activity == null) {
            AppLog.trace("BsvDialogError", "create wrong params");
            return null;
        }
        try {
            String message = buildMessage(activity, text);
            ErrorDialog dialog = new ErrorDialog(message);
            dialog.show(activity.getSupportFragmentManager(), "BsvDialogError");
            return dialog;
        } catch (IllegalStateException err) {
            AppLog.traceError("BsvDialogError", "create", err);
            // Retry showing after a short delay.
            try {
                // The raw text, not the built message, is handed to DeferredTask, and the post
                // targets the activity's content view 100 ms later.
                activity.findViewById(android.R.id.content).postDelayed(new DeferredTask(8, activity, text), 100L);
            } catch (Throwable th2) {
                AppLog.traceError("BsvDialogError", "create before postDelayed", th2);
            }
            return null;
        }
    }

    /**
     * A null or empty text yields the string resource; any other text is returned unchanged.
     */
    public static String buildMessage(AppCompatActivity activity, String text) {
        int resId;
        if (TextUtils.isEmpty(text)) {
            resId = 2131886475;
        } else {
            resId = 0;
        }
        if (resId != 0) {
            String ss = activity.getResources().getString(resId);
            if (!TextUtils.isEmpty(text)) {
                if (ss.contains("99")) {
                    return ss.replace("99", text);
                }
                ss = Np.j(ss, ". ", text);
            }
            return ss;
        }
        return text;
    }

    @Override
    public final String getLogTag() {
        return AppLog.identify(this, "BsvDialogError");
    }

    @Override
    public final void populateViews() {
        super.populateViews();
        try {
            // setText3 writes an empty string when the message is null.
            setText3(2131362131, this.message);
            if (findView(2131362639) != null) {
                findView(2131362639).setOnClickListener(new DialogClickListener(this, 0));
            }
            setVisibility(2131362486, TextUtils.isEmpty(null) ? View.GONE : View.VISIBLE);
            setVisibility(2131362487, TextUtils.isEmpty(null) ? View.GONE : View.VISIBLE);
            if (findView(2131362486) != null && !TextUtils.isEmpty(null)) {
                findView(2131362486).setOnClickListener(new DialogClickListener(this, 1));
            }
        } catch (Throwable th) {
            AppLog.traceErrorWithToast(getContext(), "BsvDialogError", "create", th);
        }
    }
}
