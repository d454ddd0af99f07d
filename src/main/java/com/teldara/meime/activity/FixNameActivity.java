/*
 * Edits a name and hands it back through EventBus. initView prefills the field from the "name"
 * entry of myBundle and registers the activity on the default bus, which onDestroy undoes. The
 * right button posts an EventBusFixName with the text and closes the screen; the left one closes
 * it without posting.
 */
package com.teldara.meime.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.teldara.meime.R;
import com.teldara.meime.domain.EventBusFixName;
import com.teldara.meime.utils.FontHelper;

import de.greenrobot.event.EventBus;

public class FixNameActivity extends BaseActivity{

	
	
	private EditText fixName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fixname);
		FontHelper.applyFont(this,findViewById(R.id.ll_fixname));
		initView();
	}
	private void initView() {
		EventBus.getDefault().register(this);
		String name = myBundle.getString("name");
		TextView tvright = (TextView) findViewById(R.id.right);
		ImageView ivleft = (ImageView) findViewById(R.id.left);
		fixName = (EditText) findViewById(R.id.fix_name);
		if(!TextUtils.isEmpty(name)){
			fixName.setText(name);
		}
		tvright.setOnClickListener(this);
		ivleft.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			// Despite the variable name, the text is not trimmed, so a name made only of spaces
			// passes the emptiness check.
			String trim = fixName.getText().toString();
			if(!TextUtils.isEmpty(trim)){
				EventBus.getDefault().post(new EventBusFixName(trim));
				finish();
			}else{
				// Empty text keeps the screen open and shows a toast instead of posting.
				showToast("请给小美我一个名字吧", R.id.fix_show);
			}
			
			break;

		default:
			break;
		}
	}
	/**
	 * Because this activity is registered, it also receives the event it posts itself; this
	 * handler ignores it.
	 */
	public void onEvent(EventBusFixName busFixName){
		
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
