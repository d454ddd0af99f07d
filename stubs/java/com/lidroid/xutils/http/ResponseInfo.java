// Stand-in for xUtils 2, which no registry serves: only the members this app calls.
package com.lidroid.xutils.http;

/** A successful response: its body. */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
