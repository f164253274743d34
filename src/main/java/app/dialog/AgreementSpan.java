/*
 * Clickable text span whose click behaviour depends on which constructor built it: kind 0 holds a
 * URL string to open, kind 1 holds a SpanCallback.
 */
package app.dialog;

import android.text.style.ClickableSpan;
import android.view.View;

import app.text.SpanCallback;

public final class AgreementSpan extends ClickableSpan {
    public final Object payload;

    public final int kind;

    public AgreementSpan(String urlString) {
        kind = 0;
        payload = urlString;
    }

    public AgreementSpan(SpanCallback callback) {
        payload = callback;
        kind = 1;
    }

    @Override
    public void onClick(View view) {
        // payload is cast according to kind, so kind and payload type must stay paired exactly as
        // the constructors set them.
        switch (kind) {
            case 0:
                String value = (String) payload;
                AppLog.trace("BsvActivity", "initAgreement Span on click " + AppLog.truncate(15000, value));
                DialogNav.openUrl(view.getContext(), value);
                return;
            default:
                ((SpanCallback) payload).getClass();
                return;
        }
    }
}
