package com.teldara.meime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldara.meime.R;

/**
 * A ListView that can be pulled down at its top (inside a PullToRefreshLayout) and asks its
 * OnLoadListener for more rows when the user scrolls to its end. The footer
 * (R.layout.autoload_more) shows loading only while a load is under way, 已经全部加载 after
 * noMore(), and nothing otherwise. After noMore() no load is asked for until init().
 */
public class PullableListView extends ListView implements Pullable, AbsListView.OnScrollListener {

	private static final int INIT = 0;
	private static final int LOADING = 1;
	private static final int NO_MORE = 2;

	private int state = INIT;
	private OnLoadListener mOnLoadListener;
	private View loadingIcon;
	private TextView loadStateText;

	public PullableListView(Context context) {
		super(context);
		setup(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	private void setup(Context context) {
		View footer = LayoutInflater.from(context).inflate(R.layout.autoload_more, this, false);
		loadingIcon = footer.findViewById(R.id.loading_icon);
		loadStateText = (TextView) footer.findViewById(R.id.loadstate_tv);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
		show(INIT);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	@Override
	public boolean canPullDown() {
		if (getCount() == 0 || getChildCount() == 0) {
			return true;
		}
		return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only rows besides the header and footer count: an empty list has nothing to go on from.
		if (scrollState == SCROLL_STATE_IDLE && state == INIT && mOnLoadListener != null
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			show(LOADING);
			mOnLoadListener.onLoad(this);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Ends a load; the next time the end is reached, another is asked for.
	 */
	public void finishLoading() {
		if (state != NO_MORE) {
			show(INIT);
		}
	}

	/**
	 * Everything is loaded: the footer says so and no more loads are asked for until init().
	 */
	public void noMore() {
		show(NO_MORE);
	}

	/**
	 * True once noMore() has been called (and init() not since).
	 */
	public boolean getStatus() {
		return state == NO_MORE;
	}

	/**
	 * Back to the start state, e.g. after a refresh.
	 */
	public void init() {
		show(INIT);
	}

	private void show(int newState) {
		state = newState;
		loadingIcon.setVisibility(state == LOADING ? View.VISIBLE : View.GONE);
		loadStateText.setText(state == LOADING ? "加载中..." : state == NO_MORE ? "已经全部加载" : "");
	}

	/**
	 * Told when the user reaches the end of the list; end it with finishLoading or noMore.
	 */
	public interface OnLoadListener {
		void onLoad(PullableListView pullableListView);
	}
}
