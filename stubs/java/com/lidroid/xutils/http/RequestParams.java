// Stand-in for xUtils 2, which no registry serves: only the members this app calls.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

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

	/** Puts the headers and the body on the request; used by HttpUtils. */
	public void applyTo(HttpEntityEnclosingRequestBase request) {
		for (String[] header : headers) {
			request.addHeader(header[0], header[1]);
		}
		if (bodyEntity != null) {
			request.setEntity(bodyEntity.build());
		}
	}
}
