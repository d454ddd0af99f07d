package com.teldara.meime.utils.net;

/**
 * Holder of the answer to a plain HTTP request (see HttpCoreUtils).
 */
public class HttpCore {

	public static class HttpResult {
		/** HTTP status code, 0 when no answer came. */
		public int code;
		/** The answer's body, null when none came. */
		public String result;

		/** True for a 2xx answer with a body. */
		public boolean verify() {
			return code >= 200 && code < 300 && result != null;
		}
	}
}
