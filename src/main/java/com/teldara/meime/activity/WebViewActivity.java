package com.teldara.meime.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.teldara.meime.R;
import com.teldara.meime.domain.response.RequestURL;
import com.teldara.meime.utils.CommonUtil;
import com.teldara.meime.utils.LoginUtils;
import com.teldara.meime.utils.ShareUtils;
import com.teldara.meime.utils.net.AuthRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * web页面
 */
public class WebViewActivity extends BaseActivity {
    /**
     * 申请激活
     */
    public static final int APPLY_ACTIVE = 0x00000001;
    private TextView title;
    private WebView webView;
    /**
     * The starting url from the bundle; following links inside the page never changes it, so
     * apply, share and collect always use this url.
     */
    private String url;
    private String mTitle;
    private TextView noNet;
    /**
     * True shows the apply bar, false shows the ask bar.
     */
    private boolean active = false;
    private RelativeLayout rlApply;
    private LinearLayout llAsk;
    private TextView tvAskNet;
    private TextView tvAskTel;
    private ImageView icMore;
    /**
     * Image sent with share and collect; onCreate fills in a default logo when the bundle has
     * none.
     */
    private String picurl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);
        initView();
        url = myBundle.getString("url");
        mTitle = myBundle.getString("title");
        active = myBundle.getBoolean("active");
        picurl = myBundle.getString("picurl");

        if (!TextUtils.isEmpty(mTitle)) {
            title.setText(mTitle);
        }

        // With no url, the error view replaces the WebView, and tapping it calls initData again.
        if (!TextUtils.isEmpty(url)) {
            initData(url);
        } else {
            webView.setVisibility(View.INVISIBLE);
            noNet.setVisibility(View.VISIBLE);
        }
        if (active) {
            rlApply.setVisibility(View.VISIBLE);
            llAsk.setVisibility(View.GONE);
            rlApply.setOnClickListener(this);
        } else {
            rlApply.setVisibility(View.GONE);
            llAsk.setVisibility(View.VISIBLE);
            tvAskNet.setOnClickListener(this);
            tvAskTel.setOnClickListener(this);
        }

        // Done after the views are set up, so share always has an image to send.
        if (!CommonUtil.isStringNotNull(picurl)) {
            picurl = "http://img.app-server.example/static/pc/logo.png";
        }

    }

    private void initView() {
        icMore = (ImageView) findViewById(R.id.webView_more_btn);
        ImageView back = (ImageView) findViewById(R.id.mycenter_back_btn);
        title = (TextView) findViewById(R.id.mycenter_title);
        noNet = (TextView) findViewById(R.id.no_net);
        webView = (WebView) findViewById(R.id.webView1);
        rlApply = (RelativeLayout) findViewById(R.id.rl_webview_applay_active);
        llAsk = (LinearLayout) findViewById(R.id.ll_webview_ask);
        tvAskNet = (TextView) findViewById(R.id.tv_ask_internet);
        tvAskTel = (TextView) findViewById(R.id.tv_ask_telephone);

        findViewById(R.id.webView_more_btn).setOnClickListener(this);
        back.setOnClickListener(this);
        noNet.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.mycenter_back_btn:
                finish();
                break;
            case R.id.webView_more_btn:
                showPopupWindow();
                break;
            case R.id.no_net:
                initData(url);
                break;
            // Apply hands the starting url on to ApplyActiveActivity.
            case R.id.rl_webview_applay_active:
                Bundle apply = new Bundle();
                apply.putString("url", url);
                qStartActivity(ApplyActiveActivity.class, apply);
                break;
            case R.id.tv_ask_internet:
                CommonUtil.openMeiQia();
                break;
            case R.id.tv_ask_telephone:
                // ACTION_CALL dials straight away rather than opening the dialer, so the platform
                // requires the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + "4000000000"));
                startActivity(intent);
                break;
        }
    }


    /**
     * The parameter shadows the url field. Each call re-applies the settings and installs a fresh
     * WebViewClient, so retries from the error view reset the view fully.
     */
    private void initData(String url) {

        webView.setVisibility(View.VISIBLE);
        noNet.setVisibility(View.INVISIBLE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.requestFocus();

        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    if (url.startsWith("meime://apply?title")) {
                        onClick(rlApply);
                    } else if (url.startsWith("meime://meiqia?title")) {
                        CommonUtil.openMeiQia();
                    } else if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + "4000000000"));
                        startActivity(intent);
                    } else {
                        view.loadUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each load, the page's own title replaces the title passed in the bundle.
                if (webView.getTitle() != null) {
                    title.setText(webView.getTitle());
                }
                cancelProgressDlg();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Paired with the cancel in onPageFinished, so every page load shows the dialog
                // and then hides it.
                onShowProgressDlg();
            }
        });

    }


    /**
     * 当按返回键时，如果webview可以返回，不关闭activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first, and back with no history finishes the activity.
        // Any other key is left to its normal function.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    public void showPopupWindow() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup menuView = (ViewGroup)mLayoutInflater.inflate(R.layout.webview_more,null,true);
        // The last argument makes the popup focusable, so it takes key and touch input while it is
        // shown.
        final PopupWindow pw = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);

        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pw.setOutsideTouchable(false);
        // Dropped below the more icon, shifted 10 pixels to the left.
        pw.showAsDropDown(icMore,-10,0);
        pw.update();
        TextView tv = (TextView) menuView.findViewById(R.id.webview_more_collect);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to the login screen instead of collecting;
                // the popup closes in both cases.
                if (!LoginUtils.isLogined(WebViewActivity.this)) {
                    qStartActivity(LoginMobileActivity.class);
                } else {
                    collect();
                }
                pw.dismiss();
            }
        });
        menuView.findViewById(R.id.webview_more_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shares the current page title but the starting url.
                ShareUtils.getInstance().showWebShare(WebViewActivity.this, webView.getTitle(), url, picurl);
            }
        });

    }

    /**
     * Posts the page as a favourite. A "result" of true shows a success toast; false, or a body
     * that is not JSON, ends silently apart from a logged stack trace.
     */
    public void collect() {
        mQueue.add(new AuthRequest(Request.Method.POST, RequestURL.FAVOR, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                cancelProgressDlg();
                try {
                    JSONObject json = new JSONObject(s);
                    boolean result = json.getBoolean("result");
                    if (result) {
                        Toast.makeText(WebViewActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                cancelProgressDlg();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // refer_id is always sent, and is always empty.
                map.put("refer_id", "");
                if (!TextUtils.isEmpty(mTitle)) {
                    map.put("title", mTitle);
                } else {
                    // With no bundle title, the current page title is used, and string
                    // concatenation turns a null title into "null".
                    map.put("title", "" + webView.getTitle());
                }
                if (TextUtils.isEmpty(picurl)) {
                    // Repeats the logo fallback from onCreate, in case picurl has become empty
                    // since then.
                    map.put("image_url", "http://img.app-server.example/static/pc/logo.png");
                } else {
                    map.put("image_url", picurl);
                }
                map.put("show_url", url);

                return map;
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics needs onResume and onPause paired on every screen.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
