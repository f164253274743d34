// Stand-in for a WebView support library internal (not the real library): a feature is
// supported when the installed WebView provider reports it; with no provider none is.
package app.bridge2;

import java.util.Arrays;

public final class WebViewFeatures {
    public static String[] providerFeatures = new String[0];
    public static final Feature messagePayload = new Feature("WEB_MESSAGE_ARRAY_BUFFER");

    public static final class Feature {
        public final String name;

        public Feature(String name) {
            this.name = name;
        }

        public boolean isSupported() {
            return Arrays.asList(providerFeatures).contains(name);
        }
    }
}
