// Stand-in for AndroidX webkit's WebView provider adapter (not the real library): it holds the
// provider the factory created for one WebView; the compat code calls nothing else on it.
package app.bridge2;

import java.lang.reflect.InvocationHandler;

public final class WebViewProviderWrapper {
    public final InvocationHandler provider;

    public WebViewProviderWrapper(InvocationHandler provider) {
        this.provider = provider;
    }
}
