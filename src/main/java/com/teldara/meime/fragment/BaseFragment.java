/*
 * Shared base for fragments. onAttach makes a Volley queue, and the UI helpers forward to the
 * hosting activity, which must be a BaseActivity.
 */
package com.teldara.meime.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldara.meime.activity.BaseActivity;

/**
 * Base of the tab fragments. Toasts, the loading dialog and screen starts go through the hosting
 * BaseActivity, whose views the fragments use.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	/** Extras for the screens this fragment starts. */
	protected Bundle myBundle = new Bundle();
	protected RequestQueue mQueue;
	/**
	 * The shared singleton that MainApp configures.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each attach makes a queue of its own, separate from the host activity's mQueue.
		mQueue = Volley.newRequestQueue(activity);
	}

	@Override
	public void onClick(View v) {
	}

	private BaseActivity getBaseActivity() {
		// Cast on every call. It fails if the host is not a BaseActivity, and getActivity is null
		// before attach or after detach.
		return (BaseActivity) getActivity();
	}

	public void showToast(String text, int viewId) {
		getBaseActivity().showToast(text, viewId);
	}

	public void onShowProgressDlg() {
		getBaseActivity().onShowProgressDlg();
	}

	public void cancelProgressDlg() {
		getBaseActivity().cancelProgressDlg();
	}

	public void qStartActivity(Class<?> cls) {
		getBaseActivity().qStartActivity(cls);
	}

	public void qStartActivity(Class<?> cls, Bundle bundle) {
		getBaseActivity().qStartActivity(cls, bundle);
	}
}
