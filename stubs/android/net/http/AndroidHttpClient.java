// Stands in for android.net.http.AndroidHttpClient, which Android 35 no longer has: an Apache
// HttpClient with the given user agent, backed by DefaultHttpClient.
package android.net.http;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Safe to share between threads; times out connections and reads after 60 s.
 */
public final class AndroidHttpClient extends DefaultHttpClient {

	private AndroidHttpClient(ClientConnectionManager manager, HttpParams params) {
		super(manager, params);
	}

	/**
	 * Redirects are followed by default here, unlike Android's AndroidHttpClient, which turns
	 * redirect handling off.
	 */
	public static AndroidHttpClient newInstance(String userAgent) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);
		HttpProtocolParams.setUserAgent(params, userAgent);
		return new AndroidHttpClient(new ThreadSafeClientConnManager(SchemeRegistryFactory.createDefault()), params);
	}
}
