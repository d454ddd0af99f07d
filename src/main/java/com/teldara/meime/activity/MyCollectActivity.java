/*
 * Shows the user's saved favors as a pull-to-refresh list that loads ten at a time from the
 * favor-list endpoint. A refresh or a successful delete calls loadData with cursor 0, which
 * rebuilds the rows. Scrolling to the end calls loadData with the favor_id of the last favor in
 * the latest response, and that page is appended. Every parsed response replaces favorResult, and
 * each non-empty page goes both to the adapter and to the list field, which the tap and long-press
 * handlers index by position. A tap opens the favor in WebViewActivity; a long press asks for
 * confirmation and then posts a delete request.
 */
package com.teldara.meime.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.teldara.meime.R;
import com.teldara.meime.adapter.CollectAdapter;
import com.teldara.meime.domain.Favor;
import com.teldara.meime.domain.response.FavorResult;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivity extends BaseActivity implements OnRefreshListener, OnLoadListener {
	/**
	 * Holds the latest parsed response and is replaced only when parsing succeeds. It stays null
	 * until the first success, and onRefresh checks for that null to hide the list while offline.
	 */
	private FavorResult favorResult;
	private CollectAdapter collectAdapter;
	private PullToRefreshLayout pullToRefreshLayout;
	private PullableListView mListView;
	/**
	 * Copy of the rows given to the adapter, kept in the same order, so a row's position picks the
	 * matching Favor for taps and long presses.
	 */
	private List<Favor> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mycollect);
		initView();
	}

	private void initView() {
		findViewById(R.id.my_collect_back).setOnClickListener(this);
		list = new ArrayList<Favor>();
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view_mycollect);
		pullToRefreshLayout.setOnRefreshListener(this);
		mListView = (PullableListView) findViewById(R.id.listview_view_mycollect);
		// A transparent selector keeps a pressed row from drawing a highlight.
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setOnLoadListener(this);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// Sends the favor's show_url and image_url to WebViewActivity, with active set to
				// false.
				bundle.putString("url", list.get(position).show_url);
				bundle.putBoolean("active", false);
				bundle.putString("picurl", list.get(position).image_url);
				Intent intents = new Intent(MyCollectActivity.this, WebViewActivity.class);
				intents.putExtras(bundle);
				startActivity(intents);
			}
		});
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// The id is read now, while position still matches the pressed row. The delete
				// sent later from the dialog uses this id even if the list reloads in the
				// meantime.
				final long favorId = list.get(position).favor_id;
				Dialog alertDialog = new AlertDialog.Builder(MyCollectActivity.this).setTitle("您确定删除该条收藏吗？").setIcon(R.drawable.ic_launcher)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mQueue.add(new AuthRequest(Method.POST, RequestURL.DELETE_MY_COLLECT, new Listener<String>() {
									@Override
									public void onResponse(String response) {
										try {
											JSONObject jsonObject = new JSONObject(response);
											boolean result = jsonObject.getBoolean("result");
											if (result) {
												// On success the whole list is rebuilt from the
												// first page instead of removing the row locally, so
												// list and adapter match the server again.
												loadData(0);
												Toast.makeText(MyCollectActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
											} else {
												// A false result shows the whole response JSON in
												// the toast. A body without a boolean result field
												// throws and is only logged below.
												Toast.makeText(MyCollectActivity.this, "出错了---" + jsonObject.toString(), Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}, new ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										showToast("网络不给力，小美加载不粗来", R.id.mycollect_show);
									}
								}) {
									@Override
									protected Map<String, String> getParams() throws AuthFailureError {
										Map<String, String> map = new HashMap<String, String>();
										// The favor id is the one read from the list at the long press.
										map.put("favor_id", "" + favorId);
										return map;
									}
								});
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
				alertDialog.show();
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});
		collectAdapter = new CollectAdapter(MyCollectActivity.this);
		mListView.setAdapter(collectAdapter);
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
		// BaseActivity's handler runs first; here only the back button is handled, and it closes
		// the screen.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.my_collect_back:
			finish();
			break;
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
			showToast("网络不给力，小美加载不粗来", R.id.mycollect_show);
			// Ends the refresh with code 1, the same code loadData uses for failed or empty loads.
			pullToRefreshLayout.refreshFinish(1);
			// With no data ever loaded, the list is hidden. Once any response has arrived, the old
			// rows stay visible while offline.
			if (favorResult == null) {
				pullToRefreshLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onLoad(PullableListView pullableListView) {
		if (NetUtil.isNetworkAvailable(this)) {
			// The cursor is the favor_id of the last favor in the most recent response. For
			// example, if that page ended with favor_id 57, the next request sends cursor=57.
			loadData(favorResult.favors.get(favorResult.favors.size() - 1).favor_id);
		} else {
			showToast("网络不给力，小美加载不粗来", R.id.mycollect_show);
			pullableListView.finishLoading();
		}
	}

	/**
	 * Fetches one page of favors. Cursor 0 replaces the current rows; any other value appends the
	 * returned page.
	 */
	public void loadData(final long cursor) {
		mQueue.add(new AuthRequest(Method.POST, RequestURL.FAVOR_LIST, new Listener<String>() {
			public void onResponse(String response) {
				FavorResult result = (FavorResult) ResultUtils.getResult(ServiceMap.FAVOR_LIST, response);
				// An unparseable response is handled like a network error. Both the refresh and
				// any pending load are ended, and favorResult keeps its previous value for the
				// next onLoad.
				if (result == null) {
					pullToRefreshLayout.refreshFinish(1);
					mListView.finishLoading();
					showToast("网络不给力，小美加载不粗来", R.id.mycollect_show);
					return;
				}
				favorResult = result;
				if (cursor == 0) {
					if (!QArrays.isEmpty(favorResult.favors)) {
						collectAdapter.cleanData();
						// A new list replaces the old copy, matching the adapter that cleanData
						// has just emptied.
						list = new ArrayList<Favor>();
						list.addAll(favorResult.favors);
						collectAdapter.setData(favorResult.favors);
						collectAdapter.notifyDataSetChanged();
						// Code 0 is used only here, after a non-empty first page, and
						// mListView.init() runs only on this path.
						pullToRefreshLayout.refreshFinish(0);
						mListView.init();
					} else {
						// An empty first page empties the list and ends the refresh.
						collectAdapter.cleanData();
						list.clear();
						collectAdapter.notifyDataSetChanged();
						pullToRefreshLayout.refreshFinish(1);
					}
				} else {
					if (!QArrays.isEmpty(favorResult.favors)) {
						collectAdapter.setData(favorResult.favors);
						// Later pages go to list in the same order the adapter receives them,
						// which keeps positions aligned.
						list.addAll(favorResult.favors);
						collectAdapter.notifyDataSetChanged();
						mListView.finishLoading();
					} else {
						// The all-loaded toast appears only while getStatus() is false. noMore()
						// is called either way, in place of finishLoading().
						if (!mListView.getStatus()) {
							showToast("小美已经全部加载", R.id.mycollect_show);
						}
						mListView.noMore();
					}
				}
			}

		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error ends both the refresh and any pending load, whichever one
				// started the request.
				pullToRefreshLayout.refreshFinish(1);
				mListView.finishLoading();
				showToast("网络不给力，小美加载不粗来", R.id.mycollect_show);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// For example, a first page sends cursor=0 and count=10; count fixes each page at
				// ten items.
				params.put("cursor", "" + cursor);
				params.put("count", "10");
				return params;
			}
		});
	}

	public void onResume() {
		super.onResume();
		// Pairs with the onPause call to report this screen's sessions to the Umeng analytics
		// agent.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
