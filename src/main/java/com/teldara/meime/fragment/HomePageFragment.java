/*
 * Shows the home feed: a header holds shortcut buttons, a recommendation grid and a rolling
 * banner, and a paged list in a pull-to-refresh layout sits below it. A pull, or a tap on the
 * no-network text, runs onRefresh, which checks the network one second later and calls
 * loadData(0). Reaching the end of the list runs onLoad with the adapter's getID() as the cursor.
 * loadData posts to RequestURL.HOME through the shared mQueue; a readable first page replaces the
 * rows and rebuilds the header through initHead, and later pages are added to the rows. Tapping a
 * row opens CommentActivity, and onActivityResult writes the returned comment count back into that
 * row.
 */
package com.teldara.meime.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.teldara.meime.R;
import com.teldara.meime.activity.CommentActivity;
import com.teldara.meime.activity.DoctorQueryActivity;
import com.teldara.meime.activity.HotSearchActivity;
import com.teldara.meime.activity.MainActivity;
import com.teldara.meime.activity.ProjectsActivity;
import com.teldara.meime.activity.WebViewActivity;
import com.teldara.meime.adapter.HomeAdapter;
import com.teldara.meime.adapter.PopGridAdapter;
import com.teldara.meime.domain.Circle;
import com.teldara.meime.domain.Home;
import com.teldara.meime.domain.TopPic;
import com.teldara.meime.domain.response.HomeResult;
import com.teldara.meime.domain.response.RequestURL;
import com.teldara.meime.domain.response.ResultUtils;
import com.teldara.meime.domain.response.ServiceMap;
import com.teldara.meime.utils.CommonUtil;
import com.teldara.meime.utils.QArrays;
import com.teldara.meime.utils.QLog;
import com.teldara.meime.utils.net.AuthRequest;
import com.teldara.meime.utils.net.NetUtil;
import com.teldara.meime.view.PullToRefreshLayout;
import com.teldara.meime.view.PullableListView;
import com.teldara.meime.view.RollingAdView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePageFragment extends BaseFragment  implements
		PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener{

	private PullToRefreshLayout pullToRefreshLayout;
	private HomeAdapter homeadapter;
	private PullableListView mListView;
	private GridView popGridView;
	private TextView title;
	private TextView tvNotNet;
	/**
	 * Built by initRollAd from the first page's toppics and null until then, which is why
	 * onRefresh checks it before restarting the rotation.
	 */
	private RollingAdView rollingAd2;
	/**
	 * The host activity, cast in onActivityCreated; the cast throws ClassCastException under any
	 * activity other than MainActivity. initHead hands it to PopGridAdapter.
	 */
	private MainActivity activity;
	/**
	 * Last readable answer, null until one arrives. While it is null, onRefresh's offline branch
	 * hides the list. initHead takes a parameter with the same name.
	 */
	private HomeResult homeResult;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View homeLayout = inflater.inflate(R.layout.frg_hompage, container,
				false);
		return homeLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();

		initView();
	}

	private void initView() {
		ImageView search = (ImageView) getActivity().findViewById(R.id.search);
		pullToRefreshLayout = (PullToRefreshLayout) getActivity()
				.findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		tvNotNet = (TextView) getActivity().findViewById(R.id.tv_notnet);

		// The header is inflated on its own and added with addHeaderView before setAdapter.
		// Passing false makes it unselectable. Because the header takes list position 0, feed rows
		// start at position 1.
		View headview = LayoutInflater.from(getActivity()).inflate(
				R.layout.my_list_head, null);
		TextView project = (TextView) headview.findViewById(R.id.project);
		project.setOnClickListener(this);
		TextView question = (TextView) headview.findViewById(R.id.question);
		question.setOnClickListener(this);
		TextView korea = (TextView) headview.findViewById(R.id.korea);
		korea.setOnClickListener(this);
		headview.findViewById(R.id.bagua).setOnClickListener(this);
		title = (TextView) headview.findViewById(R.id.title);
		popGridView = (GridView) headview.findViewById(R.id.gridview);
		popGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView = (PullableListView) getActivity().findViewById(
				R.id.content_view);
		mListView.addHeaderView(headview, null, false);
		homeadapter = new HomeAdapter(getActivity());
		mListView.setAdapter(homeadapter);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setOnLoadListener(this);
		tvNotNet.setOnClickListener(this);
		search.setOnClickListener(this);
		// The dialog shows now. onRefresh, reached after the delayed autoRefresh, shows it again
		// and closes it after its network check.
		onShowProgressDlg();
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pullToRefreshLayout.autoRefresh();
			}
		}.sendEmptyMessageDelayed(0, 1000);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position counts the header as row 0, so position - 1 indexes the adapter's list.
				// For example, tapping the first feed row gives position 1 and homes index 0.
				Home home = homeadapter.getHomes().get(position - 1);
				Intent intent = new Intent(getActivity(), CommentActivity.class);
				// Only roster_name and status_id are copied into a new Circle. CommentActivity
				// therefore gets those two fields, plus the row index, which it returns so the
				// same row can be updated.
				Circle circle = new Circle();
				circle.roster_name = home.roster_name;
				circle.status_id = home.status_id;
				intent.putExtra("circle", circle);
				intent.putExtra("position", position - 1);
				startActivityForResult(intent, 200);
			}
		});
	}

	/**
	 * 评论返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. The extras hold a nested Bundle named bundle that carries the
		// row position and the new comment total, and addCount applies them to the adapter.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras().getBundle("bundle");
			int position = bundle.getInt("position"); // 评论的位置
			int count = bundle.getInt("count"); // 评论总数
			homeadapter.addCount(position, count);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_notnet:
			onShowProgressDlg();
			onRefresh(pullToRefreshLayout);
			break;
		case R.id.search:
			qStartActivity(HotSearchActivity.class);
			break;
		case R.id.question:
			CommonUtil.openMeiQia();
			break;
		case R.id.bagua:
			qStartActivity(DoctorQueryActivity.class);
			break;
		case R.id.project:
			qStartActivity(ProjectsActivity.class);
			break;
		case R.id.korea:
			// This reuses the myBundle field, while the grid taps in initHead each build a fresh
			// Bundle.
			myBundle.putString("url", "http://m.service.example/process.html");
			qStartActivity(WebViewActivity.class, myBundle); 
			break;
		}
	}

	/**
	 * 头部
	 */
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		onShowProgressDlg();
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (NetUtil.isNetworkAvailable(getActivity())) {
					pullToRefreshLayout.setVisibility(View.VISIBLE);
					tvNotNet.setVisibility(View.GONE);
					cancelProgressDlg();
					// The banner exists only after a first page has succeeded. On later refreshes
					// its timer is restarted before the new request goes out.
					if (rollingAd2 != null) {
						rollingAd2.autoflowTimer();// 自动轮播启用
					}
					loadData(0);
				} else {
					cancelProgressDlg();
					showToast("\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u5c0f\u7f8e\u52a0\u8f7d\u4e0d\u7c97\u6765", R.id.home_show);
					pullToRefreshLayout
							.refreshFinish(1);
					// Older rows stay on screen. Only when nothing has ever loaded is the list
					// replaced by the tappable no-network text.
					if (homeResult == null) {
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
			loadData(homeadapter.getID());
		} else {
			showToast("\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u5c0f\u7f8e\u52a0\u8f7d\u4e0d\u7c97\u6765", R.id.home_show);
			pullableListView.finishLoading();
		}
	}

	/**
	 * Each listener tells a refresh (cursor 0) from a page load by the captured final cursor. For
	 * example, getID() returning 42 posts cursor=42 and count=10, and the answer is added after
	 * the current rows.
	 */
	public void loadData(final long cursor) {

		mQueue.add(new AuthRequest(Method.POST,
				RequestURL.HOME, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Logs the raw answer before parsing, so even unreadable answers appear in
						// the log.
						QLog.d("homepage", response);
						HomeResult result = (HomeResult) ResultUtils.getResult(
								ServiceMap.HOME, response);
						if (result == null) {
							// An answer that cannot be read ends the refresh or the load as failed.
							showToast("\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u5c0f\u7f8e\u52a0\u8f7d\u4e0d\u7c97\u6765", R.id.home_show);
							if (cursor == 0) {
								pullToRefreshLayout.refreshFinish(1);
							} else {
								mListView.finishLoading();
							}
							return;
						}
						// Stored even when its list is empty, so after one readable answer
						// onRefresh no longer hides the list when the network is down.
						homeResult = result;
						if (cursor == 0) {
							if (!QArrays.isEmpty(homeResult.homes)) {
								// Only the refresh branch drops the old rows; the page branch
								// calls setData without cleanData.
								homeadapter.cleanData();
								homeadapter.setData(homeResult.homes);
								homeadapter.notifyDataSetChanged();
								pullToRefreshLayout
										.refreshFinish(0);
								mListView.init();
								// Runs only after a non-empty first page, so the header and banner
								// are rebuilt on every successful refresh, and rollingAd2 gets a
								// new view each time.
								initHead(homeResult);
							} else {
								// An empty first page leaves the existing rows and header in place
								// and ends the pull as failed.
								pullToRefreshLayout
										.refreshFinish(1);
							}
						} else {
							System.out.println(homeResult.toString());
							if (!QArrays.isEmpty(homeResult.homes)) {
								homeadapter.setData(homeResult.homes);
								homeadapter.notifyDataSetChanged();
								mListView.finishLoading();
							} else {
								// getStatus() decides only whether the end-of-list toast shows;
								// noMore is called either way.
								if (!mListView.getStatus()) {
									showToast("\u5c0f\u7f8e\u5df2\u7ecf\u5168\u90e8\u52a0\u8f7d", R.id.home_show);
								}
								mListView.noMore();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// refreshFinish(1) is called for both cursors. A failed first page hides
						// the list behind the no-network text even if older rows were loaded,
						// while onRefresh's offline branch keeps them.
						pullToRefreshLayout.refreshFinish(1);
						showToast("\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u5c0f\u7f8e\u52a0\u8f7d\u4e0d\u7c97\u6765", R.id.home_show);
						if (cursor == 0) {
							pullToRefreshLayout.setVisibility(View.GONE);
							tvNotNet.setVisibility(View.VISIBLE);
						} else {
							// The rows shown stay; the end of the list asks again.
							mListView.finishLoading();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Cursor and page size are sent as POST form parameters; the page size is fixed at
				// 10.
				map.put("cursor", cursor + "");
				map.put("count", "10");
				return map;
			}
		});
	}

	/**
	 * Fills the header from a first page: the recommend title and grid, then the banner from
	 * toppics. A part whose field is null is skipped, which leaves whatever an earlier refresh
	 * set.
	 */
	private void initHead(final HomeResult homeResult) {
		if (homeResult != null) {
			if (homeResult.recommend != null) {
				title.setText(homeResult.recommend.title);
				popGridView.setAdapter(new PopGridAdapter(
						activity , homeResult.recommend.recommend_items));
				// The listener reads the homeResult passed in, not the field, so each grid keeps
				// using the answer it was built from. A tap opens WebViewActivity with that item's
				// show_url and its active flag.
				popGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bundle myBundle = new Bundle();
						String url = homeResult.recommend.recommend_items.get(position).show_url;
						myBundle.putString("url", url);
						myBundle.putBoolean(
								"active",
								homeResult.recommend.recommend_items.get(
										position).active);
						qStartActivity(WebViewActivity.class, myBundle); 
					}
				});
			}
			if(homeResult.toppics != null){
				initRollAd(homeResult.toppics);
			}
		}
	}


	private void initRollAd(List<TopPic> toppics) {
		// Only the reference is kept; this class never adds the view to any layout.
		rollingAd2 = new RollingAdView(getActivity(), toppics);
	}



	@Override
	public void onPause() {
		super.onPause();
		// Reports to Umeng analytics under the same page name as CircleFragment, so the two
		// fragments are counted as one page.
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}
}
