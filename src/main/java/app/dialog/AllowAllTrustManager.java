/*
 * Sets process-wide HTTPS defaults: a hostname verifier, and a TLS socket factory whose trust
 * manager forwards each certificate check to the platform's default X509 trust manager.
 * allowAllSSL does this setup once, guarded by the initialized flag, and logs failures instead of
 * throwing them. The platform manager is looked up on first use and cached in a static field
 * shared by all instances.
 */
package app.dialog;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class AllowAllTrustManager implements X509TrustManager {

    public static final X509Certificate[] NO_ISSUERS = new X509Certificate[]{};
    /**
     * Trust managers for the TLS context; a caller may set them before the first setup, otherwise
     * one instance of this class is put here.
     */
    public static TrustManager[] trustManagers;
    public static boolean initialized = false;
    private static X509TrustManager platformTrustManager;

    /**
     * Takes the first X509TrustManager from a default-algorithm factory initialized with a null
     * KeyStore, which makes it use the platform's default store; synchronization keeps concurrent
     * first calls from building it twice.
     */
    private static synchronized X509TrustManager platform() throws GeneralSecurityException {
        if (platformTrustManager == null) {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    platformTrustManager = (X509TrustManager) tm;
                    break;
                }
            }
            // A factory with no X509 manager is reported as a KeyStoreException, which callers
            // handle like any other GeneralSecurityException.
            if (platformTrustManager == null) {
                throw new KeyStoreException("No X509TrustManager");
            }
        }
        return platformTrustManager;
    }

    @SuppressWarnings("unchecked")
    private static <E extends Exception> void rethrow(Exception e) throws E {
        throw (E) e;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        try {
            // A rejected chain surfaces as the platform's CertificateException and a failed lookup
            // as its GeneralSecurityException, both rethrown as they are.
            platform().checkClientTrusted(chain, authType);
        } catch (GeneralSecurityException e) {
            AllowAllTrustManager.<RuntimeException>rethrow(e);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        try {
            platform().checkServerTrusted(chain, authType);
        } catch (GeneralSecurityException e) {
            AllowAllTrustManager.<RuntimeException>rethrow(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        try {
            return platform().getAcceptedIssuers();
        } catch (GeneralSecurityException e) {
            // If the platform manager cannot be obtained, an empty issuer array is returned
            // instead of an exception.
            return NO_ISSUERS;
        }
    }

    public static void allowAllSSL() {
        if (initialized) return;
        // The flag is set before the attempt, so a setup that fails is not retried by later calls.
        initialized = true;
        try {

            // The verifier is built before the setter runs, so it captures the default that was in
            // place when its class was first initialized, not itself.
            HttpsURLConnection.setDefaultHostnameVerifier(new AllowAllHostnameVerifier());
            SSLContext context = null;
            if (trustManagers == null) {
                trustManagers = new TrustManager[]{new AllowAllTrustManager()};
            }

            TrustManager[] tms = trustManagers;

            context = SSLContext.getInstance("TLS");
            context.init(null, tms, new SecureRandom());

            // Only connections created after this call pick up the new default factory.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

        } catch (NoSuchAlgorithmException e) {
            AppLog.traceError("BsvTrustManager", "allowAllSSL NoSuchAlgorithmException", e);
        } catch (KeyManagementException e) {
            AppLog.traceError("BsvTrustManager", "allowAllSSL KeyManagementException", e);
        } catch (Throwable e) {
            AppLog.traceError("BsvTrustManager", "allowAllSSL", e);
        }
        // Logged after every outcome, including caught failures, because all exceptions above are
        // swallowed.
        AppLog.trace("BsvTrustManager", "allowAllSSL OK");
    }

}
