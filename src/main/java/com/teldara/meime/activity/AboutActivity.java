/*
 * Screen that writes the version label into the about layout and finishes when its back button is
 * tapped; it also reports its resumes and pauses to MobclickAgent.
 */
package com.teldara.meime.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.teldara.meime.R;
import com.teldara.meime.constants.AppConstants;
import com.teldara.meime.utils.FontHelper;

/**
 * Shows the app's name and version (AppConstants.LOCAL_VERSION), with a back button.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);
		// Applies FontHelper's font to every view under the content root, so it must follow
		// setContentView.
		FontHelper.applyFont(this, findViewById(android.R.id.content));
		((TextView) findViewById(R.id.textView2)).setText("版本号：" + AppConstants.LOCAL_VERSION);
		// This activity is the listener, so taps land in onClick below.
		findViewById(R.id.left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
