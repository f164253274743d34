// Stand-in for a WebView support boundary interface (not the real library).
package org.chromium.support_lib_boundary;

public interface JsReplyProxyBoundaryInterface extends IsomorphicObjectBoundaryInterface {
    void postMessage(String message);
}
