/*
 * Sends a suggestion or, when opened with type 10000, reports another user's content, posting the
 * text to the report endpoint. onCreate reads type and, in report mode, the target name from
 * myBundle and shows the report header. The commit button checks the network and then empty input
 * before commitSuggestion queues an authenticated Volley POST on mQueue. The reply's boolean
 * "result" decides between a thank-you tip that closes the screen and a retry tip that keeps it
 * open.
 */
package com.teldara.meime.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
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

/**
* 意见反馈
*/
public class SuggestionFeedBackActivity extends BaseActivity {
    private ImageView backBtn;
    private EditText etSuggestion;
    private TextView tvCommit;
    private TextView tvTitle;
    private TextView tvInfo;
    private Context context;
    /**
     * Overwritten in onCreate. Bundle.getInt returns 0 when the key is missing, so a caller that
     * passes no type ends up with 0, not 1.
     */
    private int type = 1;
    /**
     * Set only in report mode, and a name parameter is sent only when it is non-null.
     */
    private String toName;


    private static final int SUCCESS = 1;
    private static final int ERROR = 2;

    /**
     * SUCCESS shows the thank-you tip and closes the screen. ERROR shows a retry tip and leaves
     * the screen open.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    ErrorTipsManager.processError(context, "提交成功，小编会尽快处理，感谢您的支持");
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_suggestion);
        FontHelper.applyFont(this, findViewById(R.id.ll_suggestion));
        context = this;
        type = myBundle.getInt("type");
        initView();
        // 10000: report a user's content
        if (type == 10000) {
            toName = myBundle.getString("name");
            tvTitle.setText("举报用户:  ”" + toName + "” 的内容");
            tvTitle.setVisibility(View.VISIBLE);
            tvInfo.setVisibility(View.VISIBLE);
            etSuggestion.setHint("");
        }
    }

    private void initView() {
        backBtn = (ImageView) findViewById(R.id.mycenter_back_btn);
        etSuggestion = (EditText) findViewById(R.id.et_suggestion);
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        backBtn.setOnClickListener(this);
        tvCommit.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_act_suggestion_title);
        tvInfo = (TextView) findViewById(R.id.tv_act_suggestion_info);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mycenter_back_btn:
                finish();
                break;
            case R.id.tv_commit:
                String suggestion = etSuggestion.getText().toString();
                // Connectivity is checked before content, so with no network even an empty entry
                // gets the network message.
                if (!NetUtil.isNetworkAvailable(context)) {
                    showToast("网络不给力，小美加载不粗来",R.id.suggestion_show);
                } else if (TextUtils.isEmpty(suggestion)) {
                    showToast("小美希望能得到更好的建议",R.id.suggestion_show);
                } else {
                    commitSuggestion(suggestion);
                }

                break;
            default:
                break;
        }
    }

    private void commitSuggestion(final String suggestion) {
        onShowProgressDlg();
        AuthRequest stringRequest = new AuthRequest(Request.Method.POST, RequestURL.REPORT, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                boolean result;
                cancelProgressDlg();
                try {
                    // A reply with no boolean "result" throws JSONException and gets the same
                    // retry tip as result false.
                    result = new JSONObject(s).getBoolean("result");
                    if (result) {
                        ErrorTipsManager.processError(context, "提交成功，小美会尽快处理，么么哒");
                        finish();
                    } else {
                        ErrorTipsManager.processError(context, "小美思密达去了，请稍后再试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorTipsManager.processError(context, "小美思密达去了，请稍后再试");
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                cancelProgressDlg();
                // Transport and HTTP errors close the dialog and show the network message. The
                // typed text stays in the field.
                showToast("网络不给力，小美加载不粗来",R.id.suggestion_show);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                if (type == 0) {
                    map.put("type", "0");
                } else {
                    map.put("type", "1");
                }
                map.put("info", suggestion);
                if (toName != null) {
                    map.put("name", toName);
                }

                return map;
            }
        };

        mQueue.add(stringRequest);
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
