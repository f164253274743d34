// Stand-in for AndroidX core's ContentInfoCompat builder below API 31 (package-private there): only
// the members ContentInputConnection uses; build() goes through the public ContentInfoCompat.Builder.
package view.compat;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.view.ContentInfoCompat;

public final class ContentBuilderImpl implements ContentBuilder {
    public ClipData clip;
    public int source;
    public Uri linkUri;
    public Bundle extras;

    @Override
    public void setLinkUri(Uri linkUri) {
        this.linkUri = linkUri;
    }

    @Override
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public ContentInfoCompat build() {
        return new ContentInfoCompat.Builder(clip, source).setLinkUri(linkUri).setExtras(extras).build();
    }
}
