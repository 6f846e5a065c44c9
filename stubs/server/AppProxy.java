// Part of the replacement backend (see ReplacementServer), host side: points this JVM's HTTP clients
// at the replacement as their proxy, so that every host the app's code names is answered by it and no
// address in the code changes. AQuery 0.25.9 has no static setProxy: its one shared DefaultHttpClient
// (used by ajax, image and download) gets the default-proxy parameter; its multipart uploads use
// HttpURLConnection, which follows http.proxyHost/http.proxyPort.
package server;

import com.androidquery.callback.AbstractAjaxCallback;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

import java.lang.reflect.Method;

public final class AppProxy {

	private AppProxy() {
	}

	public static void use(ReplacementServer server) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		try {
			Method m = AbstractAjaxCallback.class.getDeclaredMethod("getClient");
			m.setAccessible(true);
			((DefaultHttpClient) m.invoke(null)).getParams()
					.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", server.port()));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
