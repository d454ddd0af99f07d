// Stand-in for xUtils 2, which no registry serves: only the members this app calls; the request
// is made with Apache httpclient on a background thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class HttpUtils {

	/**
	 * Sends the request on a background thread and calls back on the UI thread: onStart, then
	 * onSuccess with the body (read as UTF-8) for a 2xx status, or onFailure with the status and
	 * its reason (code 0 and the exception's message on an I/O failure).
	 * @param method POST, the only method the app uses
	 */
	public void send(HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				String msg;
				String body = null;
				// Plain http only (the app's url): httpclient's TLS socket factory does not load next to
				// the old org.apache.http classes inside android-all.
				CloseableHttpClient client = HttpClients.custom()
						.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
								.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
						.build();
				try {
					HttpPost post = new HttpPost(url);
					params.applyTo(post);
					CloseableHttpResponse response = client.execute(post);
					try {
						code = response.getStatusLine().getStatusCode();
						msg = response.getStatusLine().getReasonPhrase();
						if (code >= 200 && code < 300) {
							body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
						}
					} finally {
						response.close();
					}
				} catch (IOException e) {
					code = 0;
					msg = e.getMessage();
				} finally {
					try {
						client.close();
					} catch (IOException ignored) {
					}
				}
				final boolean ok = code >= 200 && code < 300;
				final ResponseInfo<String> info = new ResponseInfo<String>(body);
				final HttpException error = new HttpException(code, msg);
				final String message = msg;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							callBack.onSuccess(info);
						} else {
							callBack.onFailure(error, message);
						}
					}
				});
			}
		}).start();
	}
}
