// Stand-in for AndroidX webkit's glue to the WebView provider (not the real library): only the
// factory the compat code reads. The platform WebView here ships no support library, so the
// factory supports the features WebViewFeatures lists (none) and cannot create a provider.
package app.bridge2;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

import java.lang.reflect.InvocationHandler;

public final class ProviderFactoryHolder {
    public static final WebViewProviderFactoryBoundaryInterface factory = new WebViewProviderFactoryBoundaryInterface() {
        @Override
        public InvocationHandler createWebView(WebView webView) {
            throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
        }

        @Override
        public String[] getSupportedFeatures() {
            return WebViewFeatures.providerFeatures;
        }
    };

    private ProviderFactoryHolder() {
    }
}
