// Stand-in for xUtils 2, which no registry serves: only the members this app calls.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Callbacks of HttpUtils.send, all run on the UI thread. */
public abstract class RequestCallBack<T> {

	/** Before the request is sent. */
	public void onStart() {
	}

	/** Progress hook; this stand-in reports no progress, so it is not called. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	/** A 2xx response with its body. */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** A non-2xx response (code = status) or an I/O failure (code 0). */
	public abstract void onFailure(HttpException error, String msg);
}
