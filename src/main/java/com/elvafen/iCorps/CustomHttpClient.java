package com.elvafen.iCorps;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

import java.net.ProxySelector;

/**
 * One Apache HttpClient shared by the app, safe to use from several threads at once.
 */
public class CustomHttpClient {

	private static HttpClient customHttpClient;

	/**
	 * Builds the client on first use. Routes are chosen by the JVM's ProxySelector, so the
	 * http.proxyHost/http.proxyPort settings apply here as they do to HttpURLConnection.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (customHttpClient == null) {
			final HttpParams params = new BasicHttpParams();

			final SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			final ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
			final DefaultHttpClient client = new DefaultHttpClient(manager, params);
			client.setRoutePlanner(new ProxySelectorRoutePlanner(schemeRegistry, ProxySelector.getDefault()));
			customHttpClient = client;
		}
		return customHttpClient;
	}
}
