/*
 * Lists the circles the user has joined, reusing the my-publish layout and setting its title text.
 * Rows load ten at a time from the MY_ACTION_CIRCLE endpoint. The delayed auto-refresh and
 * onRefresh call loadData with cursor 0, which replaces the adapter's rows. onLoad passes the
 * adapter's getID() as the cursor, and that page is appended. Every parsed response replaces
 * circleResult, whose only other use is letting an offline refresh hide the list when nothing has
 * loaded yet. No tap or long-press handlers are set on the rows.
 */
package com.teldara.meime.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.teldara.meime.R;
import com.teldara.meime.adapter.CircleAdapter;
import com.teldara.meime.domain.response.CircleResult;
import com.teldara.meime.domain.response.RequestURL;
import com.teldara.meime.domain.response.ResultUtils;
import com.teldara.meime.domain.response.ServiceMap;
import com.teldara.meime.utils.QArrays;
import com.teldara.meime.utils.net.AuthRequest;
import com.teldara.meime.utils.net.NetUtil;
import com.teldara.meime.view.PullToRefreshLayout;
import com.teldara.meime.view.PullToRefreshLayout.OnRefreshListener;
import com.teldara.meime.view.PullableListView;
import com.teldara.meime.view.PullableListView.OnLoadListener;

import java.util.HashMap;
import java.util.Map;

public class MyJoinActivity extends BaseActivity implements OnRefreshListener,
		OnLoadListener {
	/**
	 * Stays null until the first successfully parsed response, and it is not reset when a later
	 * request fails.
	 */
	private CircleResult circleResult;
	private CircleAdapter myCircleAdapter;
	private PullToRefreshLayout pullToRefreshLayout;
	private PullableListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mypublish);
		initView();
	}

	private void initView() {
		findViewById(R.id.my_publish_back).setOnClickListener(this);
		((TextView) findViewById(R.id.my_publish_title)).setText("我的参与");
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view_my_publish);
		pullToRefreshLayout.setOnRefreshListener(this);
		mListView = (PullableListView) findViewById(R.id.listview_view_my_publish);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setOnLoadListener(this);
		myCircleAdapter = new CircleAdapter(MyJoinActivity.this);
		mListView.setAdapter(myCircleAdapter);

		// Starts the first load 1000 ms after setup through the layout's autoRefresh.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pullToRefreshLayout.autoRefresh();
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.my_publish_back:
			finish();
			break;
		}
	}

	@Override
	public void onLoad(PullableListView pullableListView) {
		if (NetUtil.isNetworkAvailable(this)) {
			// The cursor for the next page comes from the adapter's getID(), not from
			// circleResult.
			loadData(myCircleAdapter.getID());
		} else {
			showToast("网络不给力，小美加载不粗来", R.id.mypublish_show);
			pullableListView.finishLoading();
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// The progress dialog is cancelled again in both branches before any request is queued.
		onShowProgressDlg();
		if (NetUtil.isNetworkAvailable(this)) {
			pullToRefreshLayout.setVisibility(View.VISIBLE);
			cancelProgressDlg();
			loadData(0);
		} else {
			cancelProgressDlg();
			showToast("网络不给力，小美加载不粗来", R.id.mypublish_show);
			pullToRefreshLayout.refreshFinish(1);
			// The list is hidden only if no response has ever parsed; otherwise the old rows stay
			// visible offline.
			if (circleResult == null) {
				pullToRefreshLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Cursor 0 clears and refills the adapter; any other cursor appends the returned circles.
	 */
	public void loadData(final long cursor) {
		mQueue.add(new AuthRequest(Method.POST, RequestURL.MY_ACTION_CIRCLE,
				new Listener<String>() {
					public void onResponse(String response) {
						CircleResult result = (CircleResult) ResultUtils.getResult(
								ServiceMap.CIRCLE, response);
						// A response ResultUtils cannot parse as circles ends both the refresh and
						// any pending load, and circleResult keeps its old value.
						if (result == null) {
							pullToRefreshLayout.refreshFinish(1);
							mListView.finishLoading();
							showToast("网络不给力，小美加载不粗来", R.id.mypublish_show);
							return;
						}
						circleResult = result;
						if (cursor == 0) {
							if (!QArrays.isEmpty(circleResult.circles)) {
								myCircleAdapter.cleanData();
								myCircleAdapter.setData(circleResult.circles);
								myCircleAdapter.notifyDataSetChanged();
								pullToRefreshLayout
										.refreshFinish(0);
								mListView.init();
							} else {
								// An empty first page empties the list and ends the refresh.
								myCircleAdapter.cleanData();
								myCircleAdapter.notifyDataSetChanged();
								pullToRefreshLayout
										.refreshFinish(1);
							}
						} else {
							if (!QArrays.isEmpty(circleResult.circles)) {
								myCircleAdapter.setData(circleResult.circles);
								myCircleAdapter.notifyDataSetChanged();
								mListView.finishLoading();
							} else {
								// The all-loaded toast shows only while getStatus() is false, and
								// noMore() is called either way instead of finishLoading().
								if (!mListView.getStatus()) {
									showToast("小美已经全部加载", R.id.mypublish_show);
								}
								mListView.noMore();
							}
						}
					}

				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error ends both the refresh and any pending load, whichever
						// one started the request.
						pullToRefreshLayout.refreshFinish(1);
						mListView.finishLoading();
						showToast("网络不给力，小美加载不粗来", R.id.mypublish_show);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// For example, a refresh sends cursor=0 and count=10, which fixes the page size at
				// ten.
				params.put("cursor", "" + cursor);
				params.put("count", "10");
				return params;
			}
		});
	}

	public void onResume() {
		super.onResume();
		// Reports resume and pause to the Umeng analytics agent, paired with onPause below.
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
