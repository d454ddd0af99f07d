// Stand-in for xUtils 2, which no registry serves: only the members this app calls; the parts go
// to httpmime's MultipartEntityBuilder.
package com.lidroid.xutils.http.client.multipart;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;

/** A multipart/form-data body. */
public class MultipartEntity {

	private final MultipartEntityBuilder builder = MultipartEntityBuilder.create();

	public void addPart(String name, ContentBody body) {
		builder.addPart(name, body);
	}

	/** The httpmime entity with the parts added so far; used by HttpUtils. */
	public HttpEntity build() {
		return builder.build();
	}
}
