// Stand-in for xUtils 2, which no registry serves: only the members this app calls.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/** The request methods the app uses. */
	public enum HttpMethod {
		POST
	}
}
