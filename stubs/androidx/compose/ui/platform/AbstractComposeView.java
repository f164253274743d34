// Stand-in for Compose UI's AbstractComposeView (not the real library): only the members this code
// calls, a view group holding its composition in d.
package androidx.compose.ui.platform;

import android.content.Context;
import android.view.ViewGroup;

import androidx.compose.runtime.Composition;

public abstract class AbstractComposeView extends ViewGroup {
    public Composition d;

    public AbstractComposeView(Context context) {
        super(context);
    }
}
