// Stand-in for AndroidX core's ContentInfoCompat builder interface (package-private there): only
// the members ContentInputConnection calls.
package view.compat;

import android.net.Uri;
import android.os.Bundle;

import androidx.core.view.ContentInfoCompat;

public interface ContentBuilder {
    void setLinkUri(Uri linkUri);

    void setExtras(Bundle extras);

    ContentInfoCompat build();
}
