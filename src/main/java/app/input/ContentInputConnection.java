/*
 * Input connection wrapper that turns rich content committed by an IME, such as an image, into a
 * ContentInfoCompat and passes it to the editor held in editorHolder through
 * ViewCompat.performReceiveContent. When the IME asks to grant read access, permission is
 * requested first and the InputContentInfo is added to the extras; content that the editor leaves
 * unconsumed, or a failed permission request, falls back to the wrapped connection.
 */
package app.input;

import content.ContentPair;

import app.bridge.CallbackHolder;

import view.compat.ContentBuilder;
import view.compat.ContentBuilderImpl;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.appcompat.widget.AppCompatEditText;

public final class ContentInputConnection extends InputConnectionWrapper {
    public final CallbackHolder editorHolder;

    public ContentInputConnection(InputConnection inputConnection, CallbackHolder callbackHolder) {
        // Passing false makes the wrapped connection fixed for this wrapper's lifetime.
        super(inputConnection, false);
        this.editorHolder = callbackHolder;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        ContentPair contentPair;
        if (inputContentInfo == null) {
            contentPair = null;
        } else {
            contentPair = new ContentPair(13, new ContentPair(12, inputContentInfo));
        }
        // The editor comes from the holder's payload and must be an AppCompatEditText or the cast
        // throws.
        AppCompatEditText editor = (AppCompatEditText) this.editorHolder.payload;
        Bundle extras;
        // Only with the grant-read flag does the code request permission and copy the options into
        // a new Bundle, so the caller's Bundle is not modified.
        if ((flags & InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                ((InputContentInfo) ((ContentPair) contentPair.content).content).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return super.commitContent(inputContentInfo, flags, opts);
            }
            InputContentInfo inputContentInfo2 = (InputContentInfo) ((ContentPair) contentPair.content).content;
            if (opts == null) {
                extras = new Bundle();
            } else {
                extras = new Bundle(opts);
            }
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo2);
        } else {
            extras = opts;
        }
        InputContentInfo inputContentInfo3 = (InputContentInfo) ((ContentPair) contentPair.content).content;
        // The clip has a single item, the content URI, labelled with the content description.
        ClipData clipData = new ClipData(inputContentInfo3.getDescription(), new ClipData.Item(inputContentInfo3.getContentUri()));
        ContentBuilder contentBuilder;
        // API 31 and up use the ContentPair builder; older versions use ContentBuilderImpl with
        // clip and source set directly.
        if (Build.VERSION.SDK_INT >= 31) {
            contentBuilder = new ContentPair(clipData, ContentInfoCompat.SOURCE_INPUT_METHOD);
        } else {
            ContentBuilderImpl contentBuilderImpl = new ContentBuilderImpl();
            contentBuilderImpl.clip = clipData;
            contentBuilderImpl.source = ContentInfoCompat.SOURCE_INPUT_METHOD;
            contentBuilder = contentBuilderImpl;
        }
        contentBuilder.setLinkUri(inputContentInfo3.getLinkUri());
        contentBuilder.setExtras(extras);
        // A null return means the editor consumed all the content, so the commit is reported as
        // handled without calling the wrapped connection.
        if (ViewCompat.performReceiveContent(editor, contentBuilder.build()) == null) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, opts);
    }
}
