// Stand-in for xUtils 2, which no registry serves: only the members this app calls.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;

import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/** Headers and body of a request. */
public class RequestParams {

	private final List<String[]> headers = new ArrayList<String[]>();
	private MultipartEntity bodyEntity;

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void setBodyEntity(MultipartEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	/** Sends the headers and the body as a POST on the connection; used by HttpUtils. */
	public void applyTo(HttpURLConnection conn) throws IOException {
		conn.setDoOutput(true);
		for (String[] header : headers) {
			conn.addRequestProperty(header[0], header[1]);
		}
		HttpEntity entity = bodyEntity.build();
		conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
		OutputStream out = conn.getOutputStream();
		entity.writeTo(out);
		out.close();
	}
}
