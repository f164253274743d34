/*
 * Yes/no confirmation dialog that shows a message and two button labels, calls an OnToggleListener
 * with the choice and then dismisses itself. create fills the fields before show, so
 * populateViews, run later from onCreateView, sees them. The layout holds two button pairs, a
 * compact one and a wide one, and label length decides which pair is visible.
 */
package app.dialog;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ConfirmDialog extends BaseDialogFragment {
    /**
     * Message of the last dialog built by create, read back by the no-argument constructor when
     * the fragment is recreated.
     */
    public static String lastConfirmText;
    public String message;
    public String noText;
    public OnToggleListener listener;
    public String yesText;
    public boolean showSecondButton;

    /**
     * Recreation path: only the message is restored from lastConfirmText; yesText, noText and
     * listener stay null, so default labels are kept and a choice just dismisses.
     */
    public ConfirmDialog() {
        // The MATCH_PARENT width and WRAP_CONTENT height are applied in onStart.
        super(2131558451);
        this.showSecondButton = true;
        this.message = lastConfirmText;
        this.dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        this.dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Leaves showSecondButton false, so the second button stays hidden unless the caller sets it,
     * as create does.
     */
    public ConfirmDialog(int layoutId) {
        super(layoutId);
    }

    /**
     * Returns null and shows nothing for a null activity; any failure while building or showing is
     * logged with a toast and also returns null.
     */
    public static ConfirmDialog create(AppCompatActivity activity, String msg, String text, String sNo, OnToggleListener clickListener) {
        if (activity == null) {
            AppLog.trace("BsvDialogConfirm", "create wrong params");
            return null;
        }
        try {
            // Each of the three strings is cut with AppLog.truncate to a 15000 limit before
            // logging.
            AppLog.trace("BsvDialogConfirm", "create " + AppLog.truncate(15000, msg) +
                    " yes=" + AppLog.truncate(15000, text) +
                    " sNo=" + AppLog.truncate(15000, sNo) +
                    " error=false");
            ConfirmDialog dialog = new ConfirmDialog(2131558451);
            dialog.message = msg;
            lastConfirmText = msg;
            dialog.listener = clickListener;
            dialog.dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.yesText = text;
            dialog.noText = sNo;
            dialog.showSecondButton = true;
            dialog.show(activity.getSupportFragmentManager(), "BsvDialogConfirm");
            return dialog;
        } catch (Throwable th) {
            AppLog.traceErrorWithToast(activity, "BsvDialogConfirm", "create", th);
            return null;
        }
    }

    /**
     * The listener is told before the dialog is dismissed. A null listener is skipped.
     */
    public final void notifyResult(boolean isYes) {
        AppLog.trace("BsvDialogConfirm", "setConfirmed isYes=" + isYes + " Message=" + AppLog.truncate(15000, this.message));
        OnToggleListener confirmListener = this.listener;
        if (confirmListener != null) {
            confirmListener.onToggle(isYes);
        }
        dismiss();
    }

    @Override
    public final void populateViews() {
        // The message is read before super.populateViews so the base setup runs first.
        String text = this.message;
        super.populateViews();
        try {
            makeWindowTransparent();
            // An empty message leaves the layout's own text in place rather than clearing it.
            if (!TextUtils.isEmpty(text)) {
                setText3(2131362338, text);
            }
            setVisibility(2131362191, View.GONE);
            setVisibility(2131362192, View.VISIBLE);
            int length = 0;
            // Lengths stay 0 for a null or empty label, so a missing label never disables caps or
            // forces the wide pair.
            if (!TextUtils.isEmpty(this.yesText)) {
                length = this.yesText.length();
                String str = this.yesText;
                setText3(2131362847, str);
                setText3(2131362848, str);
            }
            int length2 = 0;
            if (!TextUtils.isEmpty(this.noText)) {
                length2 = this.noText.length();
                String str2 = this.noText;
                setText3(2131362404, str2);
                setText3(2131362405, str2);
            }
            // Example: a 12-character label disables all caps on all four buttons but keeps the
            // compact pair, since 12 is below 15.
            if (length > 10 || length2 > 10) {
                ((TextView) findView(2131362847)).setAllCaps(false);
                ((TextView) findView(2131362404)).setAllCaps(false);
                ((TextView) findView(2131362848)).setAllCaps(false);
                ((TextView) findView(2131362405)).setAllCaps(false);
            }
            // The compact pair is shown only when both labels are under 15 characters. Example:
            // "OK" (2) with a 18-character no-label gives compact false, so 2131362848/2131362405 show.
            // Both pairs carry the same texts, with listener codes 0–3.
            boolean compact = length < 15 && length2 < 15;
            setVisibility(2131362847, compact ? View.VISIBLE : View.GONE);
            setVisibility(2131362404, (this.showSecondButton && compact) ? View.VISIBLE : View.GONE);
            setVisibility(2131362848, compact ? View.GONE : View.VISIBLE);
            setVisibility(2131362405, (this.showSecondButton && !compact) ? View.VISIBLE : View.GONE);
            findView(2131362847).setOnClickListener(new ToggleClickListener(this, 0));
            findView(2131362404).setOnClickListener(new ToggleClickListener(this, 1));
            findView(2131362848).setOnClickListener(new ToggleClickListener(this, 2));
            findView(2131362405).setOnClickListener(new ToggleClickListener(this, 3));
            AppLog.trace("BsvDialogConfirm", "created Message=" + AppLog.truncate(15000, text));
        } catch (Throwable th) {
            AppLog.traceErrorWithToast(getContext(), "BsvDialogConfirm", "create", th);
        }
    }
}
