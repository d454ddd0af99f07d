/*
 * Shows a project list that is fetched page by page from a POST endpoint, with pull-to-refresh and
 * load-more. Above the list sits a two-page swipeable header of category grids with dot
 * indicators. onCreate builds the views and schedules an automatic refresh. onRefresh resets to
 * page 1 and onLoad moves to the next page; both wait one second, check the network and then call
 * loadData. A first page replaces the list and rebuilds the category grids, a later page is added
 * without clearing, and a failed later page rolls the page counter back. The field projects stays
 * null until a non-empty first page arrives, and while it is null the no-network view replaces the
 * list on failure.
 */
package com.teldara.meime.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.teldara.meime.R;
import com.teldara.meime.adapter.ProjectAdapter;
import com.teldara.meime.adapter.ProjectListGridAdapter;
import com.teldara.meime.domain.Project;
import com.teldara.meime.domain.response.ProjectResult;
import com.teldara.meime.domain.response.RequestURL;
import com.teldara.meime.domain.response.ResultUtils;
import com.teldara.meime.domain.response.ServiceMap;
import com.teldara.meime.utils.QArrays;
import com.teldara.meime.utils.QLog;
import com.teldara.meime.utils.net.AuthRequest;
import com.teldara.meime.utils.net.NetUtil;
import com.teldara.meime.view.PullToRefreshLayout;
import com.teldara.meime.view.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectsActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener,
		PullableListView.OnLoadListener, android.support.v4.view.ViewPager.OnPageChangeListener {
	private Context context;
	private PullableListView mListView;
	private GridView mgridview1;
	/**
	 * Holds the last parsed response; both grid click handlers index into its projectlists, so
	 * taps always use the latest response.
	 */
	private ProjectResult projectresult;
	private List<Project> projects;
	private ProjectAdapter adapter;
	/**
	 * One-based page counter: set to 1 by refresh, increased by load-more, and lowered again when
	 * a later page fails.
	 */
	private int page = 1;
	private PullToRefreshLayout pullToRefreshLayout;
	private GridView mgridview2;
	private PagerAdapter vpAdapter;
	private List<View> views;
	private ViewPager viewPager;
	private ImageView[] dots;
	/**
	 * Index of the selected dot; a selected dot is the one with enabled set to false.
	 */
	private int currentIndex;
	private TextView tvNotNet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_project);
		context = this;
		initView();
	}

	private void initView() {
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		// project_head holds the pager and the dot row, while head1 and head2 become the two pager
		// pages.
		View project_head = LayoutInflater.from(this).inflate(
				R.layout.act_project_head, null);
		View project_head1 = LayoutInflater.from(this).inflate(
				R.layout.act_project_head1, null);
		View project_head2 = LayoutInflater.from(this).inflate(
				R.layout.act_project_head2, null);
		viewPager = (ViewPager) project_head.findViewById(R.id.project_viewpager);
		mgridview1 = (GridView) project_head1.findViewById(R.id.gridview1);
		mgridview1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mgridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle mBundle = new Bundle();
				// The first grid shows projectlists.subList(0, 8), so its position is the list
				// index itself.
				mBundle.putString("title",
						projectresult.projectlists.get(position).category_name);
				mBundle.putLong("category_id",
						projectresult.projectlists.get(position).category_id);
				qStartActivity(ProjectClassActivity.class, mBundle);

			}
		});

		mgridview2 = (GridView) project_head2.findViewById(R.id.gridview2);
		mgridview2.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 第二页从第 9 个分类开始
		mgridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle mBundle = new Bundle();
				// For example, tapping position 2 in the second grid opens projectlists index 10.
				mBundle.putString("title", projectresult.projectlists.get(
						position + 8).category_name);
				mBundle.putLong("category_id", projectresult.projectlists.get(
						position + 8).category_id);
				qStartActivity(ProjectClassActivity.class, mBundle);
			}
		});
		views = new ArrayList<View>();
		views.add(project_head1);
		views.add(project_head2);

		// instantiateItem returns the page view itself, so comparing by identity in
		// isViewFromObject matches each page to its key.
		vpAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views != null ? views.size() : 0;
			}

			@Override
			public Object instantiateItem(View container, int position) {

				((ViewPager) container).addView(views.get(position), 0);
				return views.get(position);
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

		};
		// Must run after views is filled, because the dot array is sized from views.size().
		initDots(project_head);
		ImageView ivLeft = (ImageView) findViewById(R.id.left);
		mListView = (PullableListView) findViewById(R.id.project_view);
		tvNotNet = (TextView) findViewById(R.id.tv_notnet);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The header is added before setAdapter and is not selectable, so list positions start
		// after it.
		mListView.addHeaderView(project_head, null, false);
		mListView.setOnLoadListener(this);
		adapter = new ProjectAdapter(ProjectsActivity.this);
		mListView.setAdapter(adapter);
		// Posting to a Handler on the main thread delays autoRefresh by 100 ms, so it starts after
		// onCreate has returned.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pullToRefreshLayout.autoRefresh();
			}
		}.sendEmptyMessageDelayed(0, 100);
		ivLeft.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		}
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// The dialog covers only the one-second delay and the network check; it is closed before
		// the request is sent.
		onShowProgressDlg();
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (NetUtil.isNetworkAvailable(context)) {
					pullToRefreshLayout.setVisibility(View.VISIBLE);
					tvNotNet.setVisibility(View.GONE);
					cancelProgressDlg();
					// Resetting to page 1 makes loadData clear the adapter and rebuild the header.
					page = 1;
					loadData(page);
				} else {
					cancelProgressDlg();
					showToast("网络不给力，小美加载不粗来", R.id.project_show);
					// Every failure path passes 1, and only a non-empty first page passes 0.
					pullToRefreshLayout.refreshFinish(1);
					if (projects == null) {
						pullToRefreshLayout.setVisibility(View.GONE);
						tvNotNet.setVisibility(View.VISIBLE);
					}
				}
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	private void initDots(View headView) {
		LinearLayout ll = (LinearLayout) headView
				.findViewById(R.id.ll_project_head_dot);

		// The dot row must hold at least as many ImageView children as there are pages (two here).
		dots = new ImageView[views.size()];

		// 循环取得小点图片
		for (int i = 0; i < views.size(); i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);// 都设为未选中状态
		}

		currentIndex = 0;
		dots[currentIndex].setEnabled(false);// 设置为选中状态
	}

	/**
	 * Out-of-range or unchanged positions are ignored; moving from 0 to 1 disables dots[1] and
	 * enables dots[0].
	 */
	private void setCurrentDot(int position) {
		if (position < 0 || position > views.size() - 1
				|| currentIndex == position) {
			return;
		}

		dots[position].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = position;

	}

	@Override
	public void onLoad(PullableListView pullableListView) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (NetUtil.isNetworkAvailable(context)) {
					// The page is increased before the request; the error listener undoes this if
					// the request fails.
					page = page + 1;
					loadData(page);
				} else {
					showToast("网络不给力，小美加载不粗来", R.id.project_show);
					mListView.finishLoading();
				}
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * The parameter shadows the field, and getParams reads the captured parameter, so each request
	 * sends the page it was built for.
	 */
	private void loadData(final int page) {
		String url = RequestURL.ITEM_HOME;
		mQueue.add(new AuthRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						QLog.d("projects", "shuju" + response);
						// A refresh or a load-more can lead here, so on a null result both
						// indicators are stopped.
						ProjectResult result = (ProjectResult) ResultUtils.getResult(
								ServiceMap.PROJECT, response);
						if (result == null) {
							pullToRefreshLayout.refreshFinish(1);
							mListView.finishLoading();
							showToast("网络不给力，小美加载不粗来", R.id.home_show);
							return;
						}
						projectresult = result;
						if (page == 1) {
							// An empty first page leaves the old rows and projects untouched.
							if (!QArrays.isEmpty(projectresult.projects)) {
								projects = projectresult.projects;
								adapter.cleanData();
								adapter.setData(projectresult.projects);
								adapter.notifyDataSetChanged();
								pullToRefreshLayout.refreshFinish(0);
								mListView.init();
								// The category grids are rebuilt only when a non-empty first page
								// arrives.
								initHead(projectresult);
							} else {
								pullToRefreshLayout.refreshFinish(1);
							}
						} else {
							if (!QArrays.isEmpty(projectresult.projects)) {
								// Unlike page 1, later pages call setData without cleanData first.
								adapter.setData(projectresult.projects);
								adapter.notifyDataSetChanged();
								mListView.finishLoading();
							} else {
								// When the page is empty, the "all loaded" toast is shown only
								// while getStatus() is false, and noMore is called either way.
								if (!mListView.getStatus()) {
									showToast("小美已经全部加载", R.id.home_show);
								}
								mListView.noMore();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pullToRefreshLayout.refreshFinish(1);
						mListView.finishLoading();
						// A failed later page is asked for again by the next load-more.
						if (page > 1) {
							// The qualifier is needed because the parameter named page hides the
							// field.
							ProjectsActivity.this.page = page - 1;
						}
						showToast("网络不给力，小美加载不粗来", R.id.home_show);
						// The no-network view replaces the list only while nothing has loaded.
						if (projects == null) {
							pullToRefreshLayout.setVisibility(View.GONE);
							tvNotNet.setVisibility(View.VISIBLE);
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap();
				// The page number is sent as a string, and the page size is fixed at 10.
				map.put("page", "" + page);
				map.put("count", "10");
				return map;
			}
		});

	}

	private void initHead(ProjectResult projectResult) {
		// projectlists needs at least 8 entries; with 12, the first grid gets 0–7 and the second
		// gets 8–11, and with exactly 8 the second grid is empty.
		if (projectResult != null && projectResult.projectlists != null) {
			mgridview1.setAdapter(new ProjectListGridAdapter(ProjectsActivity.this,
					projectResult.projectlists.subList(0, 8)));
			mgridview2.setAdapter(new ProjectListGridAdapter(ProjectsActivity.this,
					projectResult.projectlists.subList(8,
							projectResult.projectlists.size())));
			// The pager adapter and listener are attached only once category data exists, and each
			// successful refresh attaches them again.
			viewPager.setAdapter(vpAdapter);
			viewPager.setOnPageChangeListener(this);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the dot row in step with the page shown.
		setCurrentDot(position);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Opens the Umeng analytics session that onPause closes.
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}


}
