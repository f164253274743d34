// Stand-in for a WebView support library internal (not the real library): posts replies back to
// JavaScript.
package app.bridge2;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

public final class ReplyPeer {
    public final JsReplyProxyBoundaryInterface boundary;

    public ReplyPeer(JsReplyProxyBoundaryInterface boundary) {
        this.boundary = boundary;
    }

    public void postMessage(String message) {
        boundary.postMessage(message);
    }
}
