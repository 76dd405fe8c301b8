/*
 * Installs a socket factory for all later HttpsURLConnection use in the process, taken from a TLS
 * context built on the default trust managers.
 */
package tw.com.zalvoza.skh.webService;

import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTPS 信任設定：只信任平台已知的憑證
 */
public class EdX509TrustManager {

	/**
	 * allowKnownSSL：以平台預設的信任憑證建立 HttpsURLConnection 的預設 SSLSocketFactory
	 */
	public static void allowKnownSSL() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			factory.init((KeyStore) null);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, factory.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
