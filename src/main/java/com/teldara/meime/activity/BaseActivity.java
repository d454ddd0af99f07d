/*
 * Shared base for the app's screens. onCreate fills myBundle and a Volley queue that subclasses
 * use, and the helper methods wrap toasts, a reusable loading dialog, screen starts and hiding the
 * keyboard. Subclasses must call super.onCreate before they use myBundle or mQueue.
 */
package com.teldara.meime.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.teldara.meime.R;

/**
 * Base of all screens: the intent's extras, a request queue, toasts, the loading dialog and
 * screen starts.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/** How long a toast shown in a screen's view stays, in ms. */
	private static final int SHOW_TOAST_MILLIS = 2000;

	/** The intent's extras; an empty bundle when there are none. */
	protected Bundle myBundle;
	/**
	 * Created for each activity in onCreate.
	 */
	protected RequestQueue mQueue;
	private Dialog progressDlg;
	/**
	 * Created along with the activity on the main thread, so posted runnables run on the UI thread
	 * and may touch views.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myBundle = getIntent().getExtras();
		if (myBundle == null) {
			myBundle = new Bundle();
		}
		mQueue = Volley.newRequestQueue(this);
	}

	@Override
	public void onClick(View v) {
	}

	public Context getContext() {
		return this;
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows text for a short while inside the view with the given id (a ViewGroup of the current
	 * layout).
	 */
	public void showToast(String text, int viewId) {
		// viewId must name a ViewGroup in the current layout; otherwise the cast or addView
		// throws.
		final ViewGroup container = (ViewGroup) findViewById(viewId);
		// Inflated against container to get its layout params but not attached, so the addView
		// below adds it exactly once.
		final TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.crouton_custom_view,
				container, false);
		tv.setText(text);
		container.addView(tv);
		// Each call schedules its own removal 2000 ms later, so quick repeated calls stack several
		// messages that vanish one by one.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				container.removeView(tv);
			}
		}, SHOW_TOAST_MILLIS);
	}

	public void onShowProgressDlg() {
		onShowProgressDlg("加载中...");
	}

	/** Shows the loading dialog with msg. */
	public void onShowProgressDlg(String msg) {
		// Built once on first use and kept; later calls only replace the text.
		if (progressDlg == null) {
			progressDlg = new Dialog(this, R.style.Dialog);
			progressDlg.setContentView(R.layout.activity_custom_loding_dialog_layout);
		}
		((TextView) progressDlg.findViewById(R.id.loading)).setText(msg);
		// If the dialog is already showing, only its text changes and it is not shown a second
		// time.
		if (!progressDlg.isShowing()) {
			progressDlg.show();
		}
	}

	public void cancelProgressDlg() {
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.dismiss();
		}
	}

	public void qStartActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void qStartActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token, so the keyboard is hidden whichever view has focus.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}
}
