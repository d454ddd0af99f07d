package com.teldara.meime.utils.net;

import android.content.Context;

import com.teldara.meime.domain.response.RequestURL;
import com.teldara.meime.utils.DebugUtil;
import com.teldara.meime.utils.sqlite.StaticStore;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Blocking HTTP calls; run them off the UI thread.
 */
public class HttpCoreUtils {

	public static HTTPParameters createHTTPParameters() {
		return new HTTPParameters();
	}

	/**
	 * Posts the file at filepath, with params as text parts, as multipart form data to
	 * RequestURL.COMMON_URL + path, sending the stored uid in a "uid" header.
	 */
	public static HttpCore.HttpResult sendFileHttpReq(String path, Context context,
			HTTPParameters params, String filepath) {
		HttpCore.HttpResult httpResult = new HttpCore.HttpResult();
		HttpPost post = new HttpPost(RequestURL.COMMON_URL + path);
		post.addHeader("uid", StaticStore.getWejoyUid(context));
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (Map.Entry<String, String> e : params.entrySet()) {
			builder.addTextBody(e.getKey(), e.getValue(), ContentType.create("text/plain", "UTF-8"));
		}
		builder.addBinaryBody("file", new File(filepath));
		post.setEntity(builder.build());
		// Plain http only (the app's url): httpclient's TLS socket factory does not load next to the
		// old org.apache.http classes inside android-all.
		CloseableHttpClient client = HttpClients.custom()
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
		try {
			CloseableHttpResponse response = client.execute(post);
			try {
				httpResult.code = response.getStatusLine().getStatusCode();
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					httpResult.result = EntityUtils.toString(entity, "UTF-8");
				}
			} finally {
				response.close();
			}
		} catch (IOException e) {
			DebugUtil.error(e.getMessage() == null ? "upload error" : e.getMessage(), e);
		} finally {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
		return httpResult;
	}
}
