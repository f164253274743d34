/*
 * Gives RecyclerView rows helpers that look up a child view by id inside the row and change its
 * visibility, text, text color or text size, or the width and background tint of its valueLine
 * child. Each helper resolves the id through findView and does nothing when the row or the child
 * is missing, so one binding routine can serve layouts that lack some of these views. Failures
 * while changing the width or the tint are caught and logged instead of thrown. Subclasses can
 * override getLogTag and reset.
 */
package app.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrarel.airquality.R;

// for recycler view
public  abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    
        /**
         * Keeps the row view passed to the constructor, and every helper below reads it.
         */
        public final View itemView;
        public BaseViewHolder(View view) {
            super(view);
            itemView = view;
        }

        /**
         * Tag for error logs; of the helpers here only setBackgroundTint uses it, while
         * setTextSize logs under a fixed tag.
         */
        public String getLogTag() {
            return AppLog.identify(this, "BsvRecyclerViewHolder");
        }
        
        public final Context getContext() {
            if (itemView == null)
                return null;
            return itemView.getContext();
        }
        
        public final View findView(int viewId) {
            if (itemView == null)
                return null;
            return itemView.findViewById(viewId);
        }
        
        /**
         * An id not present in the row is ignored rather than failing.
         */
        public final void setVisibility(int viewId, int visibility) {
            View button = findView(viewId);
            if (button == null)
                return;
            button.setVisibility(visibility);
        }
        public final void setTextColor(int viewId, int color) {
            // Passes whatever findView returns, including null, on to
            // BsvActivity.setTextColorSafe.
            BsvActivity.setTextColorSafe(color, findView(viewId));
        }

        public final void setText2(int viewId, String value)
        {
             View button = findView(viewId);
            // Non-text views and missing ids are skipped; a null value is shown as empty text, so
            // text left over from a recycled row is cleared.
            if (!(button instanceof TextView))
                return;
            ((TextView) button).setText(value == null ? "" : value);
       }
               
        public final void setTextSizeValue(int viewId, float value) {
            BsvActivity.setTextSizeSafe(findView(viewId), value);
        }
        
        /**
         * Sets the layout width of the valueLine child from the given value. Example: 100 on a
         * screen with a scaled density of 2 gives 200 pixels, while -1 and -2 are stored unchanged
         * as MATCH_PARENT and WRAP_CONTENT, and so are 0 and other negative values.
         */
        public final void setTextSize(int textSizeSp)
        {
             View linearLayout = findView(R.id.valueLine);
             if (linearLayout == null)
                 return;
             try
             {
                 ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
                 if (layoutParams != null)
                 {
                     // positive values are in sp, MATCH_PARENT and WRAP_CONTENT are kept as they are
                     layoutParams.width = textSizeSp != ViewGroup.LayoutParams.MATCH_PARENT
                             && textSizeSp != ViewGroup.LayoutParams.WRAP_CONTENT && textSizeSp > 0
                             ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                                     linearLayout.getContext().getResources().getDisplayMetrics())
                             : textSizeSp;
                     // Assigning the params again makes the view request a new layout so that the
                     // changed width takes effect.
                     linearLayout.setLayoutParams(layoutParams);
                 }
             } catch (Throwable tr) {
                 AppLog.traceError("BsvActivity", "setTextSize", tr);
             }
        }
        
        public final void setBackgroundTint(int color)
        {
             View linearLayout = findView(R.id.valueLine);
             if (linearLayout == null)
                 return;
             try
             {
                 // Wraps the single color in a ColorStateList because setBackgroundTintList takes
                 // a state list.
                 ColorStateList color1 = AppUtils.getColorStateList(color);
                 linearLayout.setBackgroundTintList(color1);

             }catch (Throwable tr) {
                 AppLog.traceError(getLogTag(), "setBackgroundTint", tr);
             }

        }
        
        
        /**
         * Empty hook for subclasses.
         */
        public void reset() {
            
                
        }
    }
