// Stand-in for a WebView support library internal (not the real library): makes the peer object
// of a JavaScript reply proxy.
package app.bridge2;

import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

public final class PeerCreator implements Callable<Object> {
    public final int kind;
    public final JsReplyProxyBoundaryInterface boundary;

    public PeerCreator(int kind, Object boundary) {
        this.kind = kind;
        this.boundary = (JsReplyProxyBoundaryInterface) boundary;
    }

    @Override
    public Object call() {
        return new ReplyPeer(boundary);
    }
}
