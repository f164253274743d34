/*
 * A binding for the view_ads layout. inflate adds the layout's views straight into the given
 * parent, then looks up the two required views and keeps them with the parent as root. The lookups
 * must come after the inflate call, because the views exist only once they are attached.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.airquality.R;

/**
 * View binding of layout view_ads, written out by hand because this build has no view-binding
 * generator: the layout is a merge inflated into its parent, with the two clickable views.
 */
public final class ViewAdsBinding {
    public final ViewGroup root;
    public final View primaryView;
    public final View secondaryView;

    private ViewAdsBinding(ViewGroup root, View primaryView, View secondaryView) {
        this.root = root;
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
    }

    public static ViewAdsBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // A merge layout has no root of its own, so its children land directly in parent. That is
        // why the lookups below search parent and why parent may not be null.
        inflater.inflate(R.layout.view_ads, parent);
        View primary = parent.findViewById(R.id.primaryView);
        View secondary = parent.findViewById(R.id.secondaryView);
        if (primary == null || secondary == null) {
            // Names only the first missing view, so when both are absent the message says
            // primaryView.
            throw new NullPointerException("Missing required view with ID: " + (primary == null ? "primaryView" : "secondaryView"));
        }
        return new ViewAdsBinding(parent, primary, secondary);
    }
}
