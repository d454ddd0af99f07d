/*
 * Shows the circles for one tag in a pull-to-refresh list and pages through them with
 * authenticated POST requests. The tag comes from the bundle's "title" entry and is also shown as
 * the screen title. initView wires the list and schedules the first automatic refresh. A pull
 * calls onRefresh, which asks loadData for cursor 0. Reaching the list end calls onLoad, which
 * asks for the next page using adapter.getID() as the cursor. loadData's response either replaces
 * the adapter rows (cursor 0) or hands the new page to the adapter without clearing it.
 * circleResult is shared by all of these and decides whether a failure hides the list.
 */
package com.teldara.meime.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.teldara.meime.R;
import com.teldara.meime.adapter.CircleAdapter;
import com.teldara.meime.domain.response.CircleResult;
import com.teldara.meime.domain.response.RequestURL;
import com.teldara.meime.domain.response.ResultUtils;
import com.teldara.meime.domain.response.ServiceMap;
import com.teldara.meime.utils.QArrays;
import com.teldara.meime.utils.QLog;
import com.teldara.meime.utils.net.AuthRequest;
import com.teldara.meime.utils.net.NetUtil;
import com.teldara.meime.view.PullToRefreshLayout;
import com.teldara.meime.view.PullableListView;

import java.util.HashMap;
import java.util.Map;

public class TagSearchResultActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener{


    private TextView tvTitle;
    private String mTitle;
    private PullToRefreshLayout pullToRefreshLayout;
    private PullableListView mListView;
    /**
     * Backs mListView; every page of circles is passed into it.
     */
    private CircleAdapter adapter;
    private CircleAdapter myPublishCircleAdapter;
    /**
     * Last readable response; null means no page has loaded since the activity started.
     */
    private CircleResult circleResult;
    /**
     * Made visible only by the request error listener, and only while nothing has loaded.
     */
    private TextView tvNotNet;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mypublish);

        initView();

        // Set after initView, but the refresh initView schedules runs a second later, so mTitle is
        // assigned before any request reads it in getParams.
        mTitle = myBundle.getString("title");
        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
        }
    }

    private void initView(){
        findViewById(R.id.my_publish_back).setOnClickListener(this);
        tvTitle = (TextView)findViewById(R.id.my_publish_title);
        tvNotNet = (TextView)findViewById(R.id.tv_notnet);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view_my_publish);
        pullToRefreshLayout.setOnRefreshListener(this);
        mListView = (PullableListView)findViewById(R.id.listview_view_my_publish);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setOnLoadListener(this);
        adapter = new CircleAdapter(this);
        mListView.setAdapter(adapter);

        // start the first refresh one second after the view is set up
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.autoRefresh();
            }
        }.sendEmptyMessageDelayed(0,1000);


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.my_publish_back:
                finish();
                break;
        }
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The progress dialog is cancelled in both branches before loadData runs, so the request
        // itself runs without it.
        onShowProgressDlg();
        if (NetUtil.isNetworkAvailable(this)){
            pullToRefreshLayout.setVisibility(View.VISIBLE);
            cancelProgressDlg();
            // Cursor 0 marks a refresh, which makes the response clear the adapter first.
            loadData(0);
        } else {
            cancelProgressDlg();
            showToast("网络不给力，小美加载不粗来",R.id.mypublish_show);
            // Offline, the pull indicator still has to be ended, or it keeps spinning.
            pullToRefreshLayout.refreshFinish(1);
            if (circleResult == null){
                pullToRefreshLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoad(PullableListView pullableListView) {
        if (NetUtil.isNetworkAvailable(this)){
            // The adapter supplies the paging cursor; if getID() returned 0, the response would
            // take the refresh branch and replace the rows.
            loadData(adapter.getID());
        }else{
            showToast("网络不给力，小美加载不粗来",R.id.mypublish_show);
            pullableListView.finishLoading();
        }
    }

    private void loadData(final long cursor){
        mQueue.add(new AuthRequest(Request.Method.POST,RequestURL.TAG_SEARCH, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                QLog.d("TagSearch","shuju"+s);
                // Each readable response overwrites circleResult. After one it is non-null, which
                // stops onRefresh from hiding the list.
                CircleResult result = (CircleResult) ResultUtils.getResult(ServiceMap.CIRCLE, s);
                // An unparseable body ends both indicators, because this callback serves refreshes
                // and loads alike, and it leaves circleResult and the rows untouched.
                if (result == null) {
                    pullToRefreshLayout.refreshFinish(1);
                    mListView.finishLoading();
                    showToast("网络不给力，小美加载不粗来",R.id.mypublish_show);
                    return;
                }
                circleResult = result;
                if (cursor == 0){
                    if (!QArrays.isEmpty(circleResult.circles)){
                        // Clearing before setData makes a refresh replace the old rows rather than
                        // add to them.
                        adapter.cleanData();
                        adapter.setData(circleResult.circles);
                        adapter.notifyDataSetChanged();
                        // refreshFinish(0) is passed only here, for a non-empty first page; every
                        // other outcome passes 1.
                        pullToRefreshLayout.refreshFinish(0);
                        mListView.init();
                    } else {
                        // An empty first page keeps whatever rows were already shown.
                        pullToRefreshLayout.refreshFinish(1);
                    }

                } else {
                    if (!QArrays.isEmpty(circleResult.circles)){
                        adapter.setData(circleResult.circles);
                        adapter.notifyDataSetChanged();
                        mListView.finishLoading();

                    } else {
                        // The "all loaded" toast appears only while getStatus() is false; noMore()
                        // is called either way.
                        if (!mListView.getStatus()){
                            showToast("小美已经全部加载",R.id.mypublish_show);
                        }
                        mListView.noMore();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pullToRefreshLayout.refreshFinish(1);
                mListView.finishLoading();
                showToast("网络不给力，小美加载不粗来",R.id.mypublish_show);
                // Only when nothing has loaded yet does the error hide the list and reveal
                // tvNotNet, as onRefresh does offline; rows already shown stay.
                if (circleResult == null){
                    pullToRefreshLayout.setVisibility(View.GONE);
                    tvNotNet.setVisibility(View.VISIBLE);
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                // String concatenation turns a null tag into the text "null".
                map.put("tag",""+mTitle);
                map.put("cursor",""+cursor);
                // Page size is fixed at 10 circles per request.
                map.put("count","10");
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
