/*
 * Sign-up form for an activity: it reads a URL passed in the intent under "url", collects a name
 * and free text, and posts them to the server as one string. Pressing commit checks the network,
 * then checks that both fields are filled, then calls applyActive. That method sends the request
 * through the shared mQueue with a progress dialog showing. A JSON reply whose "result" is true
 * shows a success message and closes the screen. Any other outcome shows a message and leaves the
 * form open so the user can retry.
 */
package com.teldara.meime.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.teldara.meime.R;
import com.teldara.meime.domain.response.RequestURL;
import com.teldara.meime.utils.ErrorTipsManager;
import com.teldara.meime.utils.FontHelper;
import com.teldara.meime.utils.net.AuthRequest;
import com.teldara.meime.utils.net.NetUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyActiveActivity extends BaseActivity {

	private Context context;
	private TextView tvCommit;
	private static final int SUCCESS = 1;
	private static final int ERROR = 2;
	private String activityUrl;

	private EditText etName, etContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_apply_active);
		FontHelper.applyFont(this, findViewById(R.id.ll_apply_activie));
		context = this;
		initView();
		// Read once here. If the intent has no "url" extra, the field is null, and the
		// concatenation in onClick then appends the literal text "null".
		activityUrl = getIntent().getStringExtra("url");
	}

	private void initView() {
		findViewById(R.id.my_apply_back).setOnClickListener(this);
		etName = (EditText) findViewById(R.id.et_name);
		etContext = (EditText) findViewById(R.id.et_suggestion);
		tvCommit = (TextView) findViewById(R.id.tv_commit);
		tvCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_apply_back:
			finish();
			break;
		case R.id.tv_commit:
			// Both fields are read before any check. Network availability is tested before
			// emptiness, so an offline user sees the network toast even when the fields are blank.
			String suggestion = etContext.getText().toString();
			String name = etName.getText().toString();
			if (!NetUtil.isNetworkAvailable(context)) {
				showToast("网络不给力，小美加载不粗来", R.id.suggestion_show);
				break;
			}
			if (TextUtils.isEmpty(suggestion) || TextUtils.isEmpty(name)) {
				showToast("小美希望您提交完整信息", R.id.suggestion_show);
			} else {
				// The name, message and URL are packed into one field. For name "A", text "B" and
				// url "u", the sent text is "A：---B\r\n-----u", with a full-width colon after the
				// name.
				applyActive(name + "：---" + suggestion + "\r\n-----"
						+ activityUrl);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Shows the progress dialog before queueing. Both the success listener and the error listener
	 * cancel it, so it closes on every outcome. The packed string travels as the single form
	 * parameter "text" supplied by getParams.
	 */
	private void applyActive(final String suggestion) {
		onShowProgressDlg();
		mQueue.add(new AuthRequest(Method.POST,
				RequestURL.APPLY_ACTIVE, new Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						cancelProgressDlg();
						try {

							// A reply that is not JSON, or that lacks a boolean "result", throws
							// JSONException and shows the same retry message as result false. Only
							// true closes the screen.
							boolean result = new JSONObject(arg0)
									.getBoolean("result");
							if (result) {
								ErrorTipsManager.processError(context,
										"提交成功，小美会尽快处理，么么哒");
								finish();
							} else {
								ErrorTipsManager.processError(context,
										"小美思密达去了，请稍后再试");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ErrorTipsManager.processError(context,
									"小美思密达去了，请稍后再试");
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						cancelProgressDlg();
						showToast("网络不给力，小美加载不粗来", R.id.suggestion_show);
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("text", suggestion);
				return map;
			}
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				ErrorTipsManager.processError(context, "报名成功，小编会尽快处理，感谢您的支持");
				finish();
				break;
			case ERROR:
				ErrorTipsManager.processError(context, "服务器泡妞去了，主人请稍后再试");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking is paired with the lifecycle here and in onPause, so each
		// visible period of this screen is reported.
		MobclickAgent.onResume(this);
	};
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
}
