// Stand-in for Chromium's WebView support-library boundary (not the real library): only the
// factory members the webkit compat code calls.
package org.chromium.support_lib_boundary;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

public interface WebViewProviderFactoryBoundaryInterface {
    InvocationHandler createWebView(WebView webView);

    String[] getSupportedFeatures();
}
