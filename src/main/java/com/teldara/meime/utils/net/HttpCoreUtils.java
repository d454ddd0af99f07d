package com.teldara.meime.utils.net;

import android.content.Context;

import com.teldara.meime.domain.response.RequestURL;
import com.teldara.meime.utils.DebugUtil;
import com.teldara.meime.utils.sqlite.StaticStore;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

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
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (Map.Entry<String, String> e : params.entrySet()) {
			builder.addTextBody(e.getKey(), e.getValue(), ContentType.create("text/plain", "UTF-8"));
		}
		builder.addBinaryBody("file", new File(filepath));
		HttpEntity entity = builder.build();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(RequestURL.COMMON_URL + path).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("uid", StaticStore.getWejoyUid(context));
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = conn.getOutputStream();
			entity.writeTo(out);
			out.close();
			httpResult.code = conn.getResponseCode();
			if (httpResult.code < 400) {
				Scanner body = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
				httpResult.result = body.hasNext() ? body.next() : null;
			}
			conn.disconnect();
		} catch (IOException e) {
			DebugUtil.error(e.getMessage() == null ? "upload error" : e.getMessage(), e);
		}
		return httpResult;
	}
}
