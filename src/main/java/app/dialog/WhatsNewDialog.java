/*
 * Dialog that announces what is new in the app. createAndShow shows it, guarded by the static
 * sCreated flag, when the stored version differs from the current one or a postponed time has
 * passed. populateViews fills the title and message text and wires four buttons to
 * WhatsNewClickListener with codes 0 to 3. refresh shows either the later button or the
 * disabled-ads button, depending on canShowAds. Before showing, createAndShow records the current
 * version and clears LaterTime in BsvStorage.
 */
package app.dialog;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.airquality.AirApplication;
import com.galrarel.airquality.R;

public class WhatsNewDialog extends BaseDialogFragment
{    
    public WhatsNewDialog()
    {
        super(R.layout.whats_new_dialog);
        dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }



    @Override
    public final String getLogTag() {
        return AppLog.identify(this, "BsvDialogWhatNews");
    }

    @Override
    public final void populateViews() {
        super.populateViews();
        try
        {
            // The title comes from welcome_format, with the literal text 99 replaced by the app
            // version name.
            setText3(R.id.whats_new_title, getString(R.string.welcome_format).replace("99", DialogNav.getAppVersionName(getContext())));
            StringBuilder sb = new StringBuilder();
            final String title = AirApplication.instance.getString(R.string.add_new_place);
            if (!TextUtils.isEmpty(title))
            {
                // The check mark prefix is added only when the add_new_place text does not already
                // start with it, and the whole line is skipped when that text is empty.
                if (!title.startsWith("\u2713   "))
                    sb.append("\u2713   ");
                sb.append(title).append("\n");
            }
            sb.append("\u2713   ").append(getString(R.string.choose_city)).append(". ");
            setText3(R.id.whats_new_messages, sb.toString() + "\n\n" + getString(R.string.support_format) + ". ");


            findView(R.id.whats_new_ok).setOnClickListener(new WhatsNewClickListener(this, 0));
            findView(R.id.whats_new_later).setOnClickListener(new WhatsNewClickListener(this, 1));
            // On a television, focus goes to whichever of the later and disabled-ads buttons
            // refresh leaves visible.
            if (!canShowAds() && BsvStorage.getInstance(null).isTelevision())
                findView(R.id.whats_new_later).requestFocus();
            else if (BsvStorage.getInstance(null).isTelevision())
                findView(R.id.whats_new_disabled_ads).requestFocus();
            
            findView(R.id.whats_new_disabled_ads).setOnClickListener(new WhatsNewClickListener(this, 2));
            findView(R.id.whats_new_rate).setOnClickListener(new WhatsNewClickListener(this, 3));
        }  catch (Throwable ex) {
        AppLog.traceErrorWithToast(getContext(), "BsvDialogWhatNews", "onCreateDialog", ex);
            }
        
    }

    @Override
    public final void refresh() {
        super.refresh();
        // The two buttons exclude each other: later appears only when ads cannot be shown, and
        // disabled-ads only when they can.
        setVisibility(R.id.whats_new_later, canShowAds() ? View.GONE : View.VISIBLE);
        setVisibility(R.id.whats_new_disabled_ads, canShowAds() ? View.VISIBLE : View.GONE);
    }

    /**
     * Set by the first createAndShow call before any other check, so while it stays set later
     * calls return null, even if the first call showed nothing.
     */
    public static boolean sCreated = false;
    
    public static WhatsNewDialog createAndShow(BsvActivity context) {
        try {
            if (sCreated) 
            {
                AppLog.trace("BsvDialogWhatNews", "create false  mCreated=" + sCreated);
                return null;
            }
            sCreated = true;
            String sLast = BsvStorage.getInstance(context).getString("LastVersion", null);
            String sCurrent = DialogNav.getAppVersionName(context);
            long delta = 0;
            // A missing stored LastVersion means a first run, which counts as a new version.
            boolean isNewVersion = TextUtils.isEmpty(sLast);
            if (!isNewVersion 
                   && !TextUtils.isEmpty(sLast) && !TextUtils.isEmpty(sCurrent)
                   && (sLast.length() > 4) && (sCurrent.length() > 4))
            {                
                // Only the first four characters are compared. Example: 1.23.5 against 1.24.0
                // compares 1.23 with 1.24 and counts as new, while 1.23.1 against 1.23.9 does not;
                // once a LastVersion exists, versions of four characters or fewer never count as
                // new.
                isNewVersion = sLast.substring(0, 4).compareTo(sCurrent.substring(0, 4)) != 0;
            }
            if (!isNewVersion)
            {
                // Purchase status is checked only when the version is unchanged; a new version
                // shows the dialog regardless.
                if (BsvStorage.getInstance(context).isPurchased(true, true, true))
                {
                    AppLog.trace("BsvDialogWhatNews", "create false: already purchased");
                    return null;
                }
                
                delta = BsvStorage.getInstance(context).getLong("LaterTime", 0);
                long currentTime = System.currentTimeMillis();
                delta = currentTime - delta;
                // A stored LaterTime of 0 makes delta equal the current time, and a LaterTime in
                // the future makes delta negative; both skip the dialog. Example: a LaterTime one
                // hour ahead gives a delta of -3600000, which is logged as 3600000.
                if ((delta <= 0) || (delta == currentTime))
                {
                    AppLog.trace("BsvDialogWhatNews", "create false  Last=" + (sLast == null ? "null" : sLast) + " Current=" + (sCurrent == null ? "null" : sCurrent) + " delayToLater =" + (delta == currentTime ? 0 : -delta));
                    return null;
                }
                AppLog.trace("BsvDialogWhatNews", "create true. Later time is ready.  Last=" + (sLast == null ? "null" : sLast) + " Current=" + (sCurrent == null ? "null" : sCurrent) + " delayAfterLater =" + delta);
            }
            // Clearing LaterTime means later calls for the same version show nothing until
            // LaterTime is set again, because a stored 0 is skipped above.
            BsvStorage.getInstance(context).putLong("LaterTime", 0);  
            AppLog.trace("BsvDialogWhatNews", "create OK  Last=" + (sLast == null ? "null" : sLast) + " Current=" + (sCurrent == null ? "null" : sCurrent) + " always=false");
            
            BsvStorage.getInstance(context).putString("LastVersion", sCurrent);
            WhatsNewDialog what = new WhatsNewDialog();
            
            what.show(context.getSupportFragmentManager(), "BsvDialogWhatNews");
            return what;
        } catch (Throwable ex) {
            AppLog.traceErrorWithToast(context, "BsvDialogWhatNews", "create", ex);
            return null;
        }
    }

    /**
     * Unlike the default constructor, this one does not set dialogWidth or dialogHeight.
     */
    public WhatsNewDialog(int layoutId)
    {
        super(layoutId);
    }
    
}
