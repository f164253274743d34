// Stand-in for a multi-purpose holder class of AndroidX core (not the real class): only the forms
// ContentInputConnection uses. (kind, content) holds a value; (clip, source) is the API 31+
// content builder, built through the platform ContentInfo.Builder.
package content;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

import androidx.core.view.ContentInfoCompat;

import view.compat.ContentBuilder;

public final class ContentPair implements ContentBuilder {
    public final int kind;
    public final Object content;

    public ContentPair(int kind, Object content) {
        this.kind = kind;
        this.content = content;
    }

    public ContentPair(ClipData clip, int source) {
        this.kind = 31;
        this.content = new ContentInfo.Builder(clip, source);
    }

    @Override
    public void setLinkUri(Uri linkUri) {
        ((ContentInfo.Builder) content).setLinkUri(linkUri);
    }

    @Override
    public void setExtras(Bundle extras) {
        ((ContentInfo.Builder) content).setExtras(extras);
    }

    @Override
    public ContentInfoCompat build() {
        return ContentInfoCompat.toContentInfoCompat(((ContentInfo.Builder) content).build());
    }
}
