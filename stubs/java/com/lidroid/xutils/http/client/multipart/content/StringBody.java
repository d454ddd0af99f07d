// Stand-in for xUtils 2, which no registry serves: only the members this app calls; httpmime's
// StringBody does the work.
package com.lidroid.xutils.http.client.multipart.content;

import org.apache.http.Consts;

import java.io.UnsupportedEncodingException;

/** A text part, sent as text/plain in UTF-8. */
public class StringBody extends org.apache.http.entity.mime.content.StringBody {

	public StringBody(String text) throws UnsupportedEncodingException {
		super(text, Consts.UTF_8);
	}
}
