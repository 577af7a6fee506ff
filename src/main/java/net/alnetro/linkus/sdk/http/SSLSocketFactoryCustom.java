/*
 * Provides one shared place for the HTTPS settings: a TLS socket factory, a trust manager and a
 * hostname verifier. The trust manager forwards every check to the platform's default X509 trust
 * manager, which is looked up on first use and cached in a static field. The hostname verifier
 * forwards to HttpsURLConnection's default verifier. The socket factory is built from an
 * SSLContext that holds this trust manager and is cached after the first call, so callers should
 * obtain everything through getInstance().
 */
package net.alnetro.linkus.sdk.http;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 自定义信任域名&证书
 * 
 */
public class SSLSocketFactoryCustom {

	/**
	 * Built on the first createSSLSocketFactory call and reused after that.
	 */
	private SSLSocketFactory socketFactory;

	/**
	 * Volatile so a trust manager stored by one thread is seen by others; two threads racing on
	 * first use may each perform the lookup.
	 */
	private static volatile X509TrustManager platformTrustManager;

	// trust manager that delegates to the platform's default trust store
	private X509TrustManager trustManager = new X509TrustManager() {

		public final void checkClientTrusted(X509Certificate[] chain, String authType)
				throws java.security.cert.CertificateException {
			platformTrustManager().checkClientTrusted(chain, authType);
		}

		public final void checkServerTrusted(X509Certificate[] chain, String authType)
				throws java.security.cert.CertificateException {
			platformTrustManager().checkServerTrusted(chain, authType);
		}

		public final X509Certificate[] getAcceptedIssuers() {
			return platformTrustManager().getAcceptedIssuers();
		}
	};

	private HostnameVerifier hostnameVerifier = new HostnameVerifier() {

		public final boolean verify(String hostname, SSLSession session) {
			// Hostnames are checked by the default HttpsURLConnection verifier, so this and
			// getHostnameVerifier return the same strict verifier.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	/**
	 * A null KeyStore makes the factory use the platform's default trust store, and the first
	 * X509TrustManager it offers is cached. If none is found or the factory cannot be created,
	 * IllegalStateException propagates from the trust check that triggered the lookup; nothing is
	 * cached then, so the next check retries.
	 */
	private static X509TrustManager platformTrustManager() {
		X509TrustManager result = platformTrustManager;
		if (result != null) {
			return result;
		}
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					platformTrustManager = (X509TrustManager) manager;
					return platformTrustManager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No X509TrustManager available");
	}

	private static SSLSocketFactoryCustom instance = null;

	protected SSLSocketFactoryCustom() {
	}

	/**
	 * Returns a single instance of this class.
	 * 
	 * @return a single instance of this class.
	 */
	public static SSLSocketFactoryCustom getInstance() {
		if (instance == null) {
			synchronized (SSLSocketFactoryCustom.class) {
				if (instance == null) {
					instance = new SSLSocketFactoryCustom();
				}
			}
		}

		return instance;
	}

	public SSLSocketFactory createSSLSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
		if (socketFactory == null) {
			SSLContext context = SSLContext.getInstance("TLS");
			// Only the trust manager is supplied; null key managers and SecureRandom let the
			// installed providers choose their defaults.
			context.init(null, new TrustManager[] { trustManager }, null);
			socketFactory = context.getSocketFactory();
		}
		return socketFactory;
	}

	/**
	 * Returns the same object as getHostnameVerifier.
	 */
	public HostnameVerifier createHostnameVerifier() {
		return hostnameVerifier;
	}

	/**
	 * Returns the same instance installed in the SSLContext, so code that needs a trust manager
	 * alongside the socket factory gets a matching pair.
	 */
	public X509TrustManager getDefaultX509TrustManager() {
		return trustManager;
	}

	public HostnameVerifier getHostnameVerifier() {
		return hostnameVerifier;
	}
}
