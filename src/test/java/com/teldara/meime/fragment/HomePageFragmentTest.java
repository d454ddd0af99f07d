/*
 * Drives the home tab of MainActivity against the harness's server and compares what the app shows
 * with answers fetched directly from the same endpoints. The app shows a feed list, a rolling
 * top-picture flow and a recommend grid. Each test builds the activity and uses AppHarness.waitFor
 * for asynchronous loads before asserting. Helpers unwrap the list's adapter to reach the shown
 * statuses, reduce them to ids and read the newest toast view. Idling the main looper for set
 * spans lets scrolls, gestures and picture rolling finish before the checks that depend on them.
 */
package com.teldara.meime.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.teldara.meime.AppHarness;
import com.teldara.meime.R;
import com.teldara.meime.activity.CommentActivity;
import com.teldara.meime.activity.DoctorQueryActivity;
import com.teldara.meime.activity.HotSearchActivity;
import com.teldara.meime.activity.MainActivity;
import com.teldara.meime.activity.ProjectsActivity;
import com.teldara.meime.activity.WebViewActivity;
import com.teldara.meime.adapter.HomeAdapter;
import com.teldara.meime.domain.Circle;
import com.teldara.meime.domain.Comment;
import com.teldara.meime.domain.Home;
import com.teldara.meime.view.PullToRefreshLayout;
import com.teldara.meime.view.PullableListView;
import com.teldara.meime.view.ViewFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, because the tests log in and add comments, and later assertions
		// compare the app against the server's answers.
		AppHarness.reset();
	}

	/** Starts the app and waits for the home feed's first answer. */
	public static Activity startHome() throws Exception {
		// The list's count includes its header and footer views, since its adapter is a
		// HeaderViewListAdapter. A small count can therefore be reached before any status arrives,
		// and the wait below asks for more than two.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.content_view);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > 2;
			}
		});
		return main;
	}

	private static List<Home> shown(Activity main) {
		ListView list = (ListView) main.findViewById(R.id.content_view);
		// Unwrapping the HeaderViewListAdapter reaches the HomeAdapter, so the result holds
		// statuses only, with no header or footer rows.
		return ((HomeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getHomes();
	}

	private static List<Long> ids(List<Home> homes) {
		// Keeps status_id values in feed order, so a whole feed can be compared with one
		// assertEquals, order included.
		List<Long> ids = new ArrayList<Long>();
		for (Home h : homes) {
			ids.add(h.status_id);
		}
		return ids;
	}

	private static List<Long> serverIds(long cursor) throws Exception {
		// A count of 10 is the page size that later waits rely on. Cursor 0 gives the first page;
		// passing the last id of a page gives the next older page, as loadMoreAndRefresh uses it.
		JSONArray list = AppHarness.ask("/meime/home_timeline.json", "0", "cursor", "" + cursor, "count", "10")
				.getJSONArray("choice_status_list");
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < list.size(); i++) {
			ids.add(list.getJSONObject(i).getLong("status_id"));
		}
		return ids;
	}

	/** The recommend grid of the list's head (the cells have their own "gridview"). */
	private static GridView recommendGrid(Activity main) {
		// A search from the activity could hit a feed cell's own grid first. Starting from the
		// parent of the recommend title keeps the search inside the list's head.
		return (GridView) ((View) main.findViewById(R.id.title).getParent()).findViewById(R.id.gridview);
	}

	private static String toast(Activity main) {
		ViewGroup show = (ViewGroup) main.findViewById(R.id.home_show);
		// Toast texts are read as TextView children of home_show. The last child is the newest;
		// null means none has been shown.
		return show.getChildCount() == 0 ? null : ((TextView) show.getChildAt(show.getChildCount() - 1)).getText().toString();
	}

	/** The feed, the top pictures and the recommend grid as the server has them; an item opens its comments, and its row shows their new total after one. */
	@Test
	public void feedLoads() throws Exception {
		Activity main = startHome();
		JSONObject home = AppHarness.ask("/meime/home_timeline.json", "0", "cursor", "0", "count", "10");
		// The first page must match the server's first page id for id and in order.
		assertEquals(serverIds(0), ids(shown(main)));
		ViewFlow flow = (ViewFlow) main.findViewById(R.id.rolling_ad_viewflow);
		assertEquals(home.getJSONArray("top_pic_list").size(), flow.getViewsCount());
		// The flow knows one view per top picture but keeps a single child attached. The picture
		// count is therefore read from getViewsCount, not getChildCount.
		assertEquals(1, flow.getChildCount());

		JSONObject recommend = home.getJSONObject("recommend_item_list");
		assertEquals(recommend.getString("title"), ((TextView) main.findViewById(R.id.title)).getText().toString());
		GridView grid = recommendGrid(main);
		JSONArray items = recommend.getJSONArray("item_list");
		// Expects one grid child per recommend item. Item 1's title is checked so that a shifted
		// or misbound item fails.
		assertEquals(items.size(), grid.getChildCount());
		assertEquals(items.getJSONObject(1).getString("title"),
				((TextView) grid.getChildAt(1).findViewById(R.id.tv_dec)).getText().toString());

		ListView list = (ListView) main.findViewById(R.id.content_view);
		// Adapter position 0 is the head, so position 1 is the first status. The idle lets layout
		// run, so that getChildAt(0) is that status's row.
		list.setSelection(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(shown(main).get(0).text, ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());

		Home first = shown(main).get(0);
		// The click must start CommentActivity with a Circle that carries this status's id and
		// roster name.
		list.performItemClick(list.getChildAt(0), 1, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
		Circle circle = (Circle) intent.getSerializableExtra("circle");
		assertEquals(first.status_id, circle.status_id);
		assertEquals(first.roster_name, circle.roster_name);

		// From here a user is logged in, and the comment sent below is made as that user.
		AppHarness.login("13800000003");
		list.setSelection(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long second = shown(main).get(1).status_id;
		// With selection 2 the second status is the first attached row, and its adapter position
		// is 2.
		list.performItemClick(list.getChildAt(0), 2, 0);
		intent = shadowOf(main).getNextStartedActivity();
		final CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		final ListView cmts = (ListView) comments.findViewById(R.id.comment_cmt_list);
		final ListView top = (ListView) comments.findViewById(R.id.comment_singlelist);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The comment screen counts as loaded once its top list has an adapter and either
				// comments or the empty-state view appear.
				return top.getAdapter() != null && (cmts.getCount() > 0 || comments.findViewById(R.id.nocomment_sofa).isShown());
			}
		});
		// Reads the server's count before sending, so the check does not depend on how many
		// comments the seed data has.
		int before = AppHarness.ask("/meime/status/show.json", "3", "status_id", "" + second).getIntValue("comment_count");
		((EditText) comments.findViewById(R.id.comment_input)).setText("回来看看");
		comments.findViewById(R.id.chat_footer_sendtext).performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The new text must be item 0, so the comment list is expected newest first.
				return cmts.getCount() > 0 && "回来看看".equals(((Comment) cmts.getAdapter().getItem(0)).comment);
			}
		});
		assertEquals(before + 1, AppHarness.ask("/meime/status/show.json", "3", "status_id", "" + second).getIntValue("comment_count"));
		comments.findViewById(R.id.mycenter_back_btn).performClick();
		// Robolectric does not route results by itself. receiveResult hands CommentActivity's
		// result back to main, whose row must then show before + 1.
		shadowOf(main).receiveResult(intent, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("" + (before + 1), ((TextView) list.getChildAt(0).findViewById(R.id.home_cell_comment_count_tv)).getText().toString());
	}

	/** Scrolling to the end loads older statuses by cursor until none are left; pulling down starts anew. */
	@Test
	public void loadMoreAndRefresh() throws Exception {
		final Activity main = startHome();
		// The expected feed is built from the server: page one, then the page older than its last
		// id. The non-empty check makes sure a second page exists to load.
		List<Long> expected = serverIds(0);
		List<Long> older = serverIds(expected.get(expected.size() - 1));
		assertFalse(older.isEmpty());
		expected.addAll(older);
		scrollToEnd(main);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// More than 10 shown means the second page was appended to the first page's 10.
				return shown(main).size() > 10;
			}
		});
		assertEquals(expected, ids(shown(main)));
		// Nothing is older than the combined list's last id. The next scroll must therefore end in
		// the all-loaded state: a toast and the footer text.
		assertTrue(serverIds(expected.get(expected.size() - 1)).isEmpty());
		scrollToEnd(main);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "小美已经全部加载".equals(toast(main));
			}
		});
		assertEquals("已经全部加载", ((TextView) main.findViewById(R.id.loadstate_tv)).getText().toString());

		ListView list = (ListView) main.findViewById(R.id.content_view);
		list.smoothScrollToPositionFromTop(0, 0);
		// Three seconds of looper time let the smooth scroll finish, so the drag below begins with
		// the list at its top.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		View pull = main.findViewById(R.id.refresh_view);
		long t = SystemClock.uptimeMillis();
		// This is a drag from y 50 down to 300, a 250 px pull. The events are down, three moves
		// and up, 50 ms apart on one downTime t, so the up comes at t + 200.
		float[] ys = {50, 100, 200, 300, 300};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], 100, ys[i], 0));
		}
		assertEquals(main.getString(R.string.refreshing), ((TextView) main.findViewById(R.id.state_tv)).getText().toString());
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A refresh leaves exactly one page, so a size of 10 signals it ended. Its footer
				// text must then be empty again.
				return shown(main).size() == 10;
			}
		});
		assertEquals(serverIds(0), ids(shown(main)));
		assertEquals("", ((TextView) main.findViewById(R.id.loadstate_tv)).getText().toString());
	}

	/** An answer the app cannot read ends the pull-down refresh and the load at the end as failed; the rows stay. */
	@Test
	public void unreadableAnswerEndsRefreshAndLoad() throws Exception {
		final Activity main = startHome();
		List<Long> rows = ids(shown(main));
		// The server now answers with status 200 and a choice_status_list that is an object, not
		// an array.
		AppHarness.SERVER.fault(200, "{\"choice_status_list\":{}}");
		PullToRefreshLayout pull = (PullToRefreshLayout) main.findViewById(R.id.refresh_view);
		// Starts a refresh without a touch gesture. The head's text must turn to the
		// refresh-failed string.
		pull.autoRefresh();
		final TextView head = (TextView) pull.findViewById(R.id.state_tv);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.getString(R.string.refresh_fail).equals(head.getText().toString());
			}
		});
		PullableListView list = (PullableListView) main.findViewById(R.id.content_view);
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		// The list's scroll callback is called directly with SCROLL_STATE_IDLE after moving near
		// the end. The loading text asserted right after shows that this started the load at the
		// end.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		final TextView footer = (TextView) main.findViewById(R.id.loadstate_tv);
		assertEquals("加载中...", footer.getText().toString());
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The footer empties when the failed load ends, unlike the all-loaded text in
				// loadMoreAndRefresh. The rows saved before the fault must remain.
				return footer.getText().length() == 0;
			}
		});
		assertEquals(rows, ids(shown(main)));
	}

	private static void scrollToEnd(Activity main) {
		ListView list = (ListView) main.findViewById(R.id.content_view);
		// The last adapter position is the footer. Two seconds of idling let the smooth scroll
		// finish and start any end-of-list load.
		list.smoothScrollToPosition(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Offline: the no-network view and its toast; online again, a tap on it loads the feed. */
	@Test
	public void offlineThenRetry() throws Exception {
		// The activity is built directly rather than with startHome, which would wait for a feed
		// that need not load here.
		final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored; setting null makes the device
		// report no active network.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		final View notNet = main.findViewById(R.id.tv_notnet);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return notNet.getVisibility() == View.VISIBLE;
			}
		});
		// While offline the pull layout is gone, and the newest toast carries the no-network text.
		assertEquals(View.GONE, main.findViewById(R.id.refresh_view).getVisibility());
		assertEquals("网络不给力，小美加载不粗来", toast(main));

		shadowOf(cm).setActiveNetworkInfo(online);
		// After the network is restored, a tap on the no-network view retries. Once rows appear,
		// the view must hide, the list must show again and it must hold the server's first page.
		notNet.performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !shown(main).isEmpty();
			}
		});
		assertEquals(View.GONE, notNet.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.refresh_view).getVisibility());
		assertEquals(serverIds(0), ids(shown(main)));
	}

	/** The head's shortcuts, a recommend item and the top pictures open their screens with their extras. */
	@Test
	public void shortcutsOpenTheirScreens() throws Exception {
		Activity main = startHome();
		assertOpens(main, R.id.search, HotSearchActivity.class);
		assertOpens(main, R.id.project, ProjectsActivity.class);
		assertOpens(main, R.id.bagua, DoctorQueryActivity.class);
		// The question shortcut is checked through the MCClient log. The log is cleared first, so
		// only this click's entries count.
		ShadowLog.clear();
		main.findViewById(R.id.question).performClick();
		assertFalse(ShadowLog.getLogsForTag("MCClient").isEmpty());

		JSONObject home = AppHarness.ask("/meime/home_timeline.json", "0", "cursor", "0", "count", "10");
		// Recommend item 3 is used. Its own active flag is asserted true, so the extra's true
		// value is meaningful.
		JSONObject item = home.getJSONObject("recommend_item_list").getJSONArray("item_list").getJSONObject(3);
		GridView grid = recommendGrid(main);
		// The click passes position 3 and id 3, which the grid's listener must map to item 3's
		// show_url.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(item.getString("show_url"), intent.getStringExtra("url"));
		assertTrue(item.getBooleanValue("active"));
		assertTrue(intent.getBooleanExtra("active", false));
		// The process page after an active item: its url, and not the item's apply bar.
		intent = assertOpens(main, R.id.korea, WebViewActivity.class);
		// This intent must carry the process url and an active flag of false, even though the last
		// page opened was active.
		assertEquals("http://m.service.example/process.html", intent.getStringExtra("url"));
		assertFalse(intent.getBooleanExtra("active", false));

		// The pictures roll on every 4.5 s; schema 2 opens the status, the others the web page.
		JSONArray tops = home.getJSONArray("top_pic_list");
		ViewFlow flow = (ViewFlow) main.findViewById(R.id.rolling_ad_viewflow);
		for (int i = 0; i < tops.size(); i++) {
			// The selected position keeps rising as the flow rolls, so it is reduced modulo the
			// picture count to find the picture shown.
			JSONObject top = tops.getJSONObject((flow.getSelectedItemPosition()) % tops.size());
			// Only one child is attached, so child 0 is the picture on screen.
			flow.getChildAt(0).findViewById(R.id.rolling_ad2_iv).performClick();
			intent = shadowOf(main).getNextStartedActivity();
			String url = top.getJSONObject("params").getString("show_url");
			if (top.getIntValue("schema") == 2) {
				assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
				// For schema 2, show_url holds a status id, which is parsed as a long and must
				// reach CommentActivity in the Circle.
				assertEquals(Long.parseLong(url), ((Circle) intent.getSerializableExtra("circle")).status_id);
			} else {
				assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
				assertEquals(url, intent.getStringExtra("url"));
				assertEquals(top.getString("picurl"), intent.getStringExtra("picurl"));
			}
			int before = flow.getSelectedItemPosition();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
			// 4.5 s of looper time must advance the selection by exactly one, so each pass checks
			// the next picture.
			assertEquals(before + 1, flow.getSelectedItemPosition());
		}
	}

	private static Intent assertOpens(Activity main, int id, Class<?> screen) {
		// getNextStartedActivity takes the intent out of Robolectric's queue, so each check sees
		// only its own click. The intent is returned so that callers can inspect extras.
		main.findViewById(id).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
