/*
 * X509 trust manager whose kind chooses its logging. For every kind, server chains are checked by
 * the platform's default trust manager, and kind 0 also logs the auth type. Client checks only
 * log, for kind 0, and then return.
 */
package rtc.signaling;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class LoggingTrustManager implements X509TrustManager {
    public final int kind;

    public LoggingTrustManager(int kind) {
        this.kind = kind;
    }

    private final void checkChainKeys(X509Certificate[] chain, String authType) {
    }

    private final void checkChainDates(X509Certificate[] chain, String authType) {
    }

    private final void checkChainHosts(X509Certificate[] chain, String authType) {
    }

    private final void checkChainPolicy(X509Certificate[] chain, String authType) {
    }

    /**
     * Initialising with a null KeyStore loads the system default trust store. The first
     * X509TrustManager found is returned, and a new factory is built on each call.
     */
    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    /**
     * A chain the platform rejects surfaces as an unchecked IllegalStateException wrapping the
     * CertificateException, not as the declared checked exception.
     */
    private static void verifyServerChain(X509Certificate[] chain, String authType) {
        try {
            platformTrustManager().checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override // javax.net.ssl.X509TrustManager
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
        switch (this.kind) {
            case 0:
                Log.i("CustomWebSocketListener", ": authType: " + authType);
                return;
            default:
                return;
        }
    }

    @Override // javax.net.ssl.X509TrustManager
    public final void checkServerTrusted(X509Certificate[] chain, String authType) {
        switch (this.kind) {
            case 0:
                Log.i("CustomWebSocketListener", ": authType: " + authType);
                verifyServerChain(chain, authType);
                return;
            case 1:
                verifyServerChain(chain, authType);
                return;
            default:
                verifyServerChain(chain, authType);
                return;
        }
    }

    @Override // javax.net.ssl.X509TrustManager
    public final X509Certificate[] getAcceptedIssuers() {
        // Kind 1 reports null, and every other kind reports an empty issuer array.
        switch (this.kind) {
            case 1:
                return null;
            default:
                return new X509Certificate[0];
        }
    }
}
