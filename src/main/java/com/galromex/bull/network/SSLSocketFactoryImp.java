package com.galromex.bull.network;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 自选证书
 * A TLS context that trusts the certificates of the given KeyStore, or the platform's trusted
 * certificates when it is null.
 */
public class SSLSocketFactoryImp {
    private SSLContext sslContext;
    private X509TrustManager trustManager;

    public SSLSocketFactoryImp(KeyStore keyStore) throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        trustManager = (X509TrustManager) factory.getTrustManagers()[0];
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{trustManager}, null);
    }

    public SSLContext getSSLContext() {
        return sslContext;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }
}
