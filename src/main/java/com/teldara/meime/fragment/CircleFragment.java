/*
 * Shows a paged list inside a pull-to-refresh layout. A pull from the top, or a tap on the
 * no-network text, runs onRefresh: one second later it checks the network and calls loadData with
 * cursor 0. Reaching the end of the list runs onLoad, which calls loadData with the adapter's
 * getID() as the cursor. loadData posts cursor and count to RequestURL.CIRCLE through the shared
 * mQueue; a first page replaces the adapter's rows and a later page is added to them. initView
 * must run before any of these, because it binds every view they use.
 */
package com.teldara.meime.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.teldara.meime.R;
import com.teldara.meime.activity.LoginMobileActivity;
import com.teldara.meime.activity.PublishActivity;
import com.teldara.meime.adapter.CircleAdapter;
import com.teldara.meime.domain.response.CircleResult;
import com.teldara.meime.domain.response.RequestURL;
import com.teldara.meime.domain.response.ResultUtils;
import com.teldara.meime.domain.response.ServiceMap;
import com.teldara.meime.utils.LoginUtils;
import com.teldara.meime.utils.QArrays;
import com.teldara.meime.utils.net.AuthRequest;
import com.teldara.meime.utils.net.NetUtil;
import com.teldara.meime.view.PullToRefreshLayout;
import com.teldara.meime.view.PullableListView;

import java.util.HashMap;
import java.util.Map;

public class CircleFragment extends BaseFragment implements
		PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

	private ImageView icPublish;
	private PullToRefreshLayout pullToRefreshLayout;
	private CircleAdapter circleadapter;
	private PullableListView mListView;
	private TextView tvNotNet;
	/**
	 * Last readable answer from the server, null until one arrives. onRefresh's offline branch
	 * checks it to decide whether to hide the list entirely or keep the old rows on screen.
	 */
	private CircleResult circleResult;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View circleLayout = inflater.inflate(R.layout.frg_circle, container,
				false);
		return circleLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView finds its views through getActivity() rather than through the view returned
		// above, so it has to wait until the fragment's view is attached to the activity.
		initView();
	}

	private void initView() {
		icPublish = (ImageView) getActivity().findViewById(
				R.id.circle_fragment_publish);
		icPublish.setOnClickListener(this);
		tvNotNet = (TextView) getActivity().findViewById(R.id.circle_tv_notnet);
		tvNotNet.setOnClickListener(this);
		pullToRefreshLayout = (PullToRefreshLayout) getActivity()
				.findViewById(R.id.refresh_view_circle);
		pullToRefreshLayout.setOnRefreshListener(this);
		mListView = (PullableListView) getActivity().findViewById(
				R.id.listview_view_circle);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setOnLoadListener(this);
		circleadapter = new CircleAdapter(getActivity());
		mListView.setAdapter(circleadapter);
		// The first load starts one second after setup by asking the pull layout to refresh on its
		// own, the same start a user pull gives, instead of calling loadData directly.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pullToRefreshLayout.autoRefresh();
			}
		}.sendEmptyMessageDelayed(0, 1000);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (!getUserVisibleHint()) {
		}
		super.setUserVisibleHint(isVisibleToUser);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.circle_fragment_publish:
			// Publishing needs a logged-in user; without one, the tap opens the mobile login
			// screen instead.
			if(LoginUtils.isLogined(getActivity())){
				qStartActivity(PublishActivity.class);
			}else{
				qStartActivity(LoginMobileActivity.class);
			}
			break;
		case R.id.circle_tv_notnet:
			// A retry from the no-network text takes the same path as a pull-down; onRefresh shows
			// the dialog again and closes it once its network check has run.
			onShowProgressDlg();
			onRefresh(pullToRefreshLayout);
			break;
		}
	}

	/**
	 * 头部
	 */
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// The network check and the request run one second later, through a Handler bound to the
		// calling thread. The dialog is closed on both branches before anything else happens.
		onShowProgressDlg();
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (NetUtil.isNetworkAvailable(getActivity())) {
					pullToRefreshLayout.setVisibility(View.VISIBLE);
					tvNotNet.setVisibility(View.GONE);
					cancelProgressDlg();
					// Cursor 0 marks a fresh first page, which loadData treats as a replacement
					// rather than an addition.
					loadData(0);
				} else {
					cancelProgressDlg();
					showToast("\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u5c0f\u7f8e\u52a0\u8f7d\u4e0d\u7c97\u6765", R.id.circle_show);
					// refreshFinish(1) ends the pull as failed; loadData passes 0 only after it
					// has replaced the rows.
					pullToRefreshLayout
							.refreshFinish(1);
					// Rows already on screen stay visible. Only when nothing has ever loaded does
					// the list give way to the tappable no-network text.
					if (circleResult == null) {
						pullToRefreshLayout.setVisibility(View.GONE);
						tvNotNet.setVisibility(View.VISIBLE);
					}
				}
			}
		}.sendEmptyMessageDelayed(0, 1000);

	}

	/**
	 * 底部
	 */
	@Override
	public void onLoad(PullableListView pullableListView) {
		if (NetUtil.isNetworkAvailable(getActivity())) {
			// getID() supplies the cursor for the next page, and a nonzero cursor sends the answer
			// to loadData's add-to-list branch. If it returned 0, the answer would replace the
			// list the way a refresh does.
			loadData(circleadapter.getID());
		} else {
			showToast("\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u5c0f\u7f8e\u52a0\u8f7d\u4e0d\u7c97\u6765", R.id.circle_show);
			pullableListView.finishLoading();
		}
	}

	
	/**
	 * The listeners run later, so the final cursor captured here is what tells each answer whether
	 * it belongs to a refresh (0) or a page load. For example, getID() returning 57 sends
	 * cursor=57 and count=10, and the rows that come back are added after the current ones.
	 */
	public void loadData(final long cursor) {

		mQueue.add(new AuthRequest(Method.POST,
				RequestURL.CIRCLE, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						CircleResult result = (CircleResult) ResultUtils.getResult(
								ServiceMap.CIRCLE, response);
						if (result == null) {
							// An answer that cannot be read ends the refresh or the load as failed.
							showToast("\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u5c0f\u7f8e\u52a0\u8f7d\u4e0d\u7c97\u6765", R.id.circle_show);
							if (cursor == 0) {
								pullToRefreshLayout.refreshFinish(1);
							} else {
								mListView.finishLoading();
							}
							return;
						}
						// Stored even when its list is empty. After one readable answer, onRefresh
						// never again hides the list because the network is down.
						circleResult = result;
						if (cursor == 0) {
							// An empty first page keeps the old rows and ends the refresh as
							// failed instead of clearing the list.
							if (!QArrays.isEmpty(circleResult.circles)) {
								// Only this branch calls cleanData; the page-load branch calls
								// setData alone.
								circleadapter.cleanData();
								circleadapter.setData(circleResult.circles);
								circleadapter.notifyDataSetChanged();
								pullToRefreshLayout
										.refreshFinish(0);
								mListView.init();
							} else {
								pullToRefreshLayout
										.refreshFinish(1);
							}
						}else {
							if (!QArrays.isEmpty(circleResult.circles)) {
								circleadapter.setData(circleResult.circles);
								circleadapter.notifyDataSetChanged();
								mListView.finishLoading();
							}else {
								// getStatus() decides only whether the end-of-list toast appears;
								// noMore is called either way.
								if (!mListView.getStatus()) {
									showToast("\u5c0f\u7f8e\u5df2\u7ecf\u5168\u90e8\u52a0\u8f7d", R.id.circle_show);
								}
								mListView.noMore();
							}
						}
						

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast("\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u5c0f\u7f8e\u52a0\u8f7d\u4e0d\u7c97\u6765", R.id.circle_show);
						// A failed first page shows the no-network text even while older rows stay
						// in the list.
						if (cursor == 0) {
							pullToRefreshLayout.refreshFinish(1);
							tvNotNet.setVisibility(View.VISIBLE);
						} else {
							// The rows shown stay usable; the end of the list asks again.
							mListView.finishLoading();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Cursor and page size are sent as form parameters of the POST; each request asks
				// for a fixed 10 rows.
				map.put("cursor", cursor + "");
				map.put("count", "10");
				return map;
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// onPause and onResume report page end and start to Umeng analytics under the same page
		// name that HomePageFragment uses.
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}
}
