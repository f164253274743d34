/*
 * Hostname checks are passed unchanged to the HttpsURLConnection default verifier, which is
 * captured once when the class is initialized and shared by every instance.
 */
package app.dialog;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class AllowAllHostnameVerifier implements HostnameVerifier {

    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String s, SSLSession sslSession) {
        return PLATFORM_VERIFIER.verify(s, sslSession);
    }


}
