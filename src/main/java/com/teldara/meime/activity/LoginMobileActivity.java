/*
 * Signs a user in with a phone number and an SMS code. Clicks on the two buttons are checked for
 * network, a blank phone, a blank code and phone format before a Volley POST is added to the
 * inherited mQueue. Requesting a code also starts a 60-second TimeCount that locks its button. A
 * good login stores the user's ids, opens that user's database, posts the User on EventBus and
 * closes the screen. EventBus registration and the timer are tied to onCreate and onDestroy.
 */
package com.teldara.meime.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.teldara.meime.MainApp;
import com.teldara.meime.R;
import com.teldara.meime.domain.User;
import com.teldara.meime.domain.response.LoginResult;
import com.teldara.meime.domain.response.RequestURL;
import com.teldara.meime.domain.response.ResultUtils;
import com.teldara.meime.domain.response.ServiceMap;
import com.teldara.meime.utils.CommonUtil;
import com.teldara.meime.utils.ErrorTipsManager;
import com.teldara.meime.utils.QLog;
import com.teldara.meime.utils.net.AuthRequest;
import com.teldara.meime.utils.net.NetUtil;
import com.teldara.meime.utils.sqlite.SqliteStore;
import com.teldara.meime.utils.sqlite.StaticStore;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class LoginMobileActivity extends BaseActivity {
    private EditText etCode, etMobile;
    private Button btnSure, btnGetCode;
    private Context context;
    /**
     * Created in initView before any click can arrive, so onClick and onDestroy can use it without
     * a null check.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login_mobile);
        // Registration needs the onEvent(User) method below, and it is undone in onDestroy.
        EventBus.getDefault().register(this);
        context = this;
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the countdown so that onTick and onFinish never touch the button after the screen
        // is gone.
        time.cancel();
    }

    private void initView() {
        // Runs for 60 seconds with one tick per second.
        time = new TimeCount(60000, 1000);
        etCode = (EditText) findViewById(R.id.et_code);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        btnSure = (Button) findViewById(R.id.btn_sure);
        btnGetCode = (Button) findViewById(R.id.btn_getcode);
        findViewById(R.id.login_mobile_back).setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_mobile_back:
                finish();
                break;
            case R.id.btn_getcode:
                // Both buttons check the network first, so with no connection the user sees only
                // that message, whatever the fields hold.
                if (!NetUtil.isNetworkAvailable(context)) {
                    ErrorTipsManager.processError(context, "网络不给力，请稍后再试");
                    return;
                }
                // getMobile returns null for blank input, and TextUtils.isEmpty counts null as
                // empty, so whitespace-only input gets the "enter your number" message.
                if (TextUtils.isEmpty(getMobile())) {
                    ErrorTipsManager.processError(context, "请输入您的手机号");
                    return;
                } else if (!CommonUtil.checkPhoneNumber(getMobile())) {
                    ErrorTipsManager.processError(context, "请输入正确的手机号");
                    return;
                }
                // The countdown starts before the request is sent and runs whatever the server
                // answers, because getCode only logs the result.
                time.start();
                getCode(getMobile());

                break;
            case R.id.btn_sure:
                if (!NetUtil.isNetworkAvailable(context)) {
                    ErrorTipsManager.processError(context, "网络不给力，请稍后再试");
                    return;
                }
                if (TextUtils.isEmpty(getMobile())) {
                    ErrorTipsManager.processError(context, "请输入您的手机号");
                    return;
                } else if (TextUtils.isEmpty(etCode.getText().toString().trim())) {
                    ErrorTipsManager.processError(context, "请输入验证码");
                    return;
                } else if (!CommonUtil.checkPhoneNumber(getMobile())) {
                    ErrorTipsManager.processError(context, "请输入正确的手机号");
                    return;
                }
                loginForMobile(getMobile(), etCode.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    /**
     * Locks the get-code button while a code request is recent and unlocks it when the time runs
     * out.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is reset on every tick rather than once at start.
            btnGetCode.setClickable(false);
            // Shows whole seconds left, rounded down: 59400 ms remaining gives 59.
            btnGetCode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            btnGetCode.setText("重新获取");
            btnGetCode.setClickable(true);
        }
    }

    /**
     * 获取用户输入的帐号
     */
    private String getMobile() {
        // Trims spaces so that " 138 " and "138" count the same, and turns an empty result into
        // null.
        String mobile = etMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            mobile = null;
        }
        return mobile;
    }

    private void loginForMobile(final String mobile, final String code) {
        AuthRequest request = new AuthRequest(Request.Method.POST,
                RequestURL.LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                QLog.d("qingyuan", response);
                if (response != null) {
                    // The raw body is parsed by ResultUtils for ServiceMap.LOGIN. A null result is
                    // shown as a network problem, and a non-empty err is shown as it is.
                    final LoginResult result = (LoginResult) ResultUtils.getResult(ServiceMap.LOGIN, response);
                    if (result == null) {
                        showToast("网络不给力，请稍后再试");
                    } else if (!TextUtils.isEmpty(result.err)) {
                        showToast(result.err);
                    } else {
                        if (result.user != null) {
                            // Stores the user's oid with the type value "3", and stores the uid as
                            // text.
                            StaticStore.keepOtherInfo(MainApp.getContext(), result.user.oid, "3");
                            StaticStore.keepWejoyUid(MainApp.getContext(), result.user.uid + "");
                            // Opens the database for this oid. Only when that returns true is the
                            // user saved, broadcast and the screen closed; otherwise the screen
                            // stays open with no message.
                            boolean flag = SqliteStore.INSTANCE.initDatabase(result.user.oid);
                            if (flag) {
                                SqliteStore.INSTANCE.setUser(result.user, LoginMobileActivity.this);
                                // Every registered subscriber gets the User, this activity
                                // included through its onEvent.
                                EventBus.getDefault().post(result.user);
                                finish();
                            }
                        }
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as a timeout or an HTTP error, gives the same network
                // message.
                showToast("网络不给力，请稍后再试");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone", mobile);
                map.put("captcha", code);
                return map;
            }
        };
        mQueue.add(request);
    }

    private void getCode(final String mobile) {
        AuthRequest request = new AuthRequest(Request.Method.POST,
                RequestURL.GETCODE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply is only logged. The user gets no confirmation or error on screen.
                QLog.d("qingyuan", response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                QLog.d("qingyuan", error + "");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone", mobile);
                return map;
            }
        };
        mQueue.add(request);
    }

    /**
     * The handler that EventBus registration requires for User events. The User posted after login
     * arrives here and is ignored.
     */
    public void onEvent(User user) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent onResume and onPause are called as a pair, so analytics can time each
        // visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
