// Stand-in for xUtils 2, which no registry serves: only the members this app calls; the request
// is made with HttpURLConnection on a background thread, the body built by httpmime.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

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
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					params.applyTo(conn);
					code = conn.getResponseCode();
					msg = conn.getResponseMessage();
					if (code >= 200 && code < 300) {
						Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
						body = scanner.hasNext() ? scanner.next() : "";
					}
					conn.disconnect();
				} catch (IOException e) {
					code = 0;
					msg = e.getMessage();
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
