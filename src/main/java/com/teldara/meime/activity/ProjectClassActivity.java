/*
 * Lists projects either for one category or for a search on the screen title, chosen once in
 * onCreate by whether the bundle holds a non-zero category_id. Pull-to-refresh reloads page 1, and
 * scrolling to the bottom fetches the next page. Both go through a one-second Handler delay and a
 * network check, then call loadItemData or loadSearchData. Those POST the page number with a count
 * of 10, and their callbacks feed the adapter and finish the refresh or load indicator. The shared
 * field page tracks the last requested page, while projects stays null until a first page with
 * results arrives, which decides whether the no-network view replaces the list.
 */
package com.teldara.meime.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.teldara.meime.R;
import com.teldara.meime.adapter.ProjectAdapter;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectClassActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener,
        PullableListView.OnLoadListener {
    private Context context;
    private ProjectAdapter adapter;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Set only in category mode; loadItemData sends it as the category_id parameter.
     */
    private Long category_id;
    private TextView tvTitle, tvNotNet;
    /**
     * True for category listing, false for title search; fixed after onCreate.
     */
    private boolean isProject;
    private PullableListView mListView;
    private String mTitle;
    /**
     * Rows of the last non-empty first page; null until one arrives, and read only as the signal
     * that the list has content.
     */
    private List<Project> projects;
    /**
     * Last successfully parsed response, replaced by every non-null result.
     */
    private ProjectResult projectresult;
    /**
     * 1-based number of the last page requested; refresh resets it to 1 and load-more increments
     * it.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_project_class);
        context = this;
        tvTitle = (TextView) findViewById(R.id.project_class_title);
        // A non-zero category_id selects category mode; otherwise the title becomes the search
        // query.
        if (myBundle.getLong("category_id") != 0) {
            isProject = true;
            category_id = myBundle.getLong("category_id");
        }
        mTitle = myBundle.getString("title");
        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
        }
        initView();
    }

    private void initView() {
        View mLeft = findViewById(R.id.left);
        mLeft.setOnClickListener(this);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);
        ImageView ivLeft = (ImageView) findViewById(R.id.left);
        mListView = (PullableListView) findViewById(R.id.project_view);
        tvNotNet = (TextView) findViewById(R.id.tv_notnet);
        // A transparent selector, so rows show no pressed highlight.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setOnLoadListener(this);
        adapter = new ProjectAdapter(this);
        mListView.setAdapter(adapter);
        // Posting with a 100 ms delay makes autoRefresh run after onCreate returns rather than
        // during it.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.autoRefresh();
            }
        };

        mHandler.sendEmptyMessageDelayed(0, 100);
        ivLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The progress dialog stays up through the one-second delay and is dismissed on both
        // branches before any request is sent.
        onShowProgressDlg();
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (NetUtil.isNetworkAvailable(context)) {
                    pullToRefreshLayout.setVisibility(View.VISIBLE);
                    tvNotNet.setVisibility(View.GONE);
                    cancelProgressDlg();
                    // Resetting to 1 makes the response handler replace the adapter contents
                    // instead of treating the result as a later page.
                    page = 1;
                    if (isProject) {
                        loadItemData(page);
                    } else {
                        loadSearchData(page);
                    }
                }else{
                    cancelProgressDlg();
                    showToast("网络不给力，小美加载不粗来", R.id.project_show);
                    // This class passes 1 on every failed or empty refresh and 0 only when page 1
                    // returns rows; being offline counts as a failure.
                    pullToRefreshLayout.refreshFinish(1);
                    // When offline, the no-network view replaces the list only while projects is
                    // null.
                    if(null==projects){
                        pullToRefreshLayout.setVisibility(View.GONE);
                        tvNotNet.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        mHandler.sendEmptyMessageDelayed(0, 1000);

    }

    @Override
    public void onLoad(PullableListView pullableListView) {
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // page is raised only after the network check passes, so an offline attempt leaves
                // it unchanged and the next try asks for the same page.
                if (NetUtil.isNetworkAvailable(context)) {
                    page++;
                    if (isProject) {
                        loadItemData(page);
                    } else {
                        loadSearchData(page);
                    }
                }else{
                    showToast("网络不给力，小美加载不粗来", R.id.project_show);
                    mListView.finishLoading();
                }
            }
        };
        mHandler.sendEmptyMessageDelayed(0, 1000);

    }

    /**
     * The page parameter shadows the field, and the callbacks and getParams use this captured
     * value. A refresh that resets the field mid-request therefore changes neither what this
     * request sends nor how its response is handled.
     */
    private void loadSearchData(final int page) {
        AuthRequest projectRequest = new AuthRequest(Request.Method.POST,
                RequestURL.PROJECT_SEARCH, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                QLog.d("qingyuan", "shuju"+s);
                ProjectResult result = (ProjectResult) ResultUtils.getResult(ServiceMap.PROJECT, s);
                // A null parse result ends both indicators, since either a refresh or a load-more
                // may have issued this request.
                if (result == null) {
                    pullToRefreshLayout.refreshFinish(1);
                    mListView.finishLoading();
                    showToast("网络不给力，小美加载不粗来", R.id.project_show);
                    return;
                }
                projectresult = result;
                // Page 1 with rows replaces the adapter data and calls init on the list. An empty
                // page 1 only ends the refresh as failed and leaves the old rows in place.
                if (page == 1) {
                    if (!QArrays.isEmpty(projectresult.projects)) {
                        projects = projectresult.projects;
                        adapter.cleanData();
                        adapter.setData(projectresult.projects);
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayout.refreshFinish(0);
                        mListView.init();
                    } else {
                        pullToRefreshLayout.refreshFinish(1);
                    }
                } else {
                    // Later pages go to setData without cleanData, so the rows already shown are
                    // not cleared first.
                    if (!QArrays.isEmpty(projectresult.projects)) {
                        adapter.setData(projectresult.projects);
                        adapter.notifyDataSetChanged();
                        mListView.finishLoading();
                    } else {
                        // The end-of-list toast appears only while getStatus returns false; noMore
                        // is called for every empty later page.
                        if (!mListView.getStatus()) {
                            showToast("小美已经全部加载", R.id.project_show);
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
                // A failed later page is asked for again by the next load-more.
                if (page > 1) {
                    // For example, a load-more that raised page to 3 and failed sets it back to 2,
                    // so the next onLoad increments it to 3 again.
                    ProjectClassActivity.this.page = page - 1;
                }
                showToast("网络不给力，小美加载不粗来", R.id.project_show);
                // The no-network view replaces the list only if no first page has ever loaded;
                // otherwise the old rows stay visible.
                if (null == projects) {
                    pullToRefreshLayout.setVisibility(View.GONE);
                    tvNotNet.setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("query", mTitle+"");
                map.put("page", page+"");
                // Every request asks for 10 rows per page.
                map.put("count", "10");
                return map;
            }
        };
        mQueue.add(projectRequest);
    }

    /**
     * Same flow as loadSearchData, but posts to the category list endpoint with category_id
     * instead of query and does not log the raw response.
     */
    private void loadItemData(final int page) {
        AuthRequest projectRequest = new AuthRequest(Request.Method.POST,
                RequestURL.PROJECT_ITEM_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ProjectResult result = (ProjectResult) ResultUtils.getResult(ServiceMap.PROJECT, s);
                if (result == null) {
                    pullToRefreshLayout.refreshFinish(1);
                    mListView.finishLoading();
                    showToast("网络不给力，小美加载不粗来", R.id.project_show);
                    return;
                }
                projectresult = result;
                if (page == 1) {
                    if (!QArrays.isEmpty(projectresult.projects)) {
                        projects = projectresult.projects;
                        adapter.cleanData();
                        adapter.setData(projectresult.projects);
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayout.refreshFinish(0);
                        mListView.init();
                    } else {
                        pullToRefreshLayout.refreshFinish(1);
                    }
                } else {
                    if (!QArrays.isEmpty(projectresult.projects)) {
                        adapter.setData(projectresult.projects);
                        adapter.notifyDataSetChanged();
                        mListView.finishLoading();
                    } else {
                        if (!mListView.getStatus()) {
                            showToast("小美已经全部加载", R.id.project_show);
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
                // A failed later page is asked for again by the next load-more.
                if (page > 1) {
                    ProjectClassActivity.this.page = page - 1;
                }
                showToast("网络不给力，小美加载不粗来", R.id.project_show);
                if (null == projects) {
                    pullToRefreshLayout.setVisibility(View.GONE);
                    tvNotNet.setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Only category mode calls this method, and it is the only mode that sets
                // category_id.
                map.put("category_id", category_id+"");
                map.put("page", page+"");
                map.put("count", "10");
                return map;
            }
        };
        mQueue.add(projectRequest);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent can time each visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
