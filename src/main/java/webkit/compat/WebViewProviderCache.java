/*
 * Wraps a WebView's provider in a WebViewProviderWrapper. When the wrapper feature is supported it
 * keeps one wrapper per WebView in a WeakHashMap keyed by the view, so an entry can go once the
 * WebView is no longer strongly reachable.
 */
package webkit.compat;

import app.bridge2.FeatureGate;
import app.bridge2.ProviderFactoryHolder;
import app.bridge2.WebViewProviderWrapper;

import android.net.Uri;
import android.webkit.WebView;

import java.util.WeakHashMap;

public abstract class WebViewProviderCache {
    public static final boolean ENABLED = true;
    public static final WeakHashMap wrappers = new WeakHashMap();

    static {
        Uri.parse("*");
        Uri.parse("");
    }

    public static WebViewProviderWrapper wrapWebView(WebView webView) {
        if (FeatureGate.WRAPPER_FEATURE.isSupported() && ENABLED) {
            WeakHashMap weakHashMap = wrappers;
            WebViewProviderWrapper compat = (WebViewProviderWrapper) weakHashMap.get(webView);
            // The first call for a view creates and stores the wrapper; later calls return the
            // same one.
            if (compat == null) {
                compat = new WebViewProviderWrapper(ProviderFactoryHolder.factory.createWebView(webView));
                weakHashMap.put(webView, compat);
            }
            return compat;
        }
        // Without feature support, each call builds a new, uncached wrapper.
        return new WebViewProviderWrapper(ProviderFactoryHolder.factory.createWebView(webView));
    }
}
