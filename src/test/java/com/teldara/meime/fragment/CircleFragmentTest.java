/*
 * Tests the circle tab of MainActivity against the harness server. The timeline test reads the
 * first two pages straight from the server, using the last status_id of page one as the cursor for
 * page two. It expects the list to show page one and then to append page two after a scroll to the
 * end. Other tests check three things. Publishing asks for login first. A failed or unreadable
 * answer ends both the pull-down refresh and the load at the end without losing rows. Opening the
 * tag dialog again, or building more adapters, adds no Volley NetworkDispatcher threads.
 * openCircleTab, scrollToEnd and requestThreads are shared by the tests.
 */
package com.teldara.meime.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.NetworkDispatcher;
import com.teldara.meime.AppHarness;
import com.teldara.meime.R;
import com.teldara.meime.activity.LoginMobileActivity;
import com.teldara.meime.activity.MainActivity;
import com.teldara.meime.activity.PublishActivity;
import com.teldara.meime.adapter.CircleAdapter;
import com.teldara.meime.adapter.CommentAdapter;
import com.teldara.meime.domain.Circle;
import com.teldara.meime.view.PullToRefreshLayout;
import com.teldara.meime.view.PullableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Circle tab: the public timeline, one page after another, and the publish button. */
@RunWith(RobolectricTestRunner.class)
public class CircleFragmentTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	private static Activity openCircleTab() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.my_circle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void timelineLoadsPageByPageFromTheServer() throws Exception {
		JSONArray page1 = AppHarness.ask("/meime/status/public_timeline.json", "0", "cursor", "0", "count", "10")
				.getJSONArray("status_list");
		// Index 9 is the tenth and last status of a page of ten, and the next page starts after
		// it.
		long cursor = page1.getJSONObject(9).getLongValue("status_id");
		JSONArray page2 = AppHarness.ask("/meime/status/public_timeline.json", "0", "cursor", "" + cursor, "count", "10")
				.getJSONArray("status_list");

		Activity main = openCircleTab();
		final PullableListView list = (PullableListView) main.findViewById(R.id.listview_view_circle);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// More than one item means the list holds at least one status besides the footer.
				return list.getAdapter().getCount() > 1;
			}
		});
		// A first page holds ten statuses, and the footer is left out of the count.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals(page1.getJSONObject(0).getString("text"), ((Circle) list.getAdapter().getItem(0)).text);

		// the user scrolls to the end: the next page, older than the last row, is appended
		scrollToEnd(list);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// More than eleven items means the second page has started to arrive beyond the
				// ten rows and the footer.
				return list.getAdapter().getCount() > 11;
			}
		});
		assertEquals(10 + page2.size(), list.getAdapter().getCount() - list.getFooterViewsCount());
		// The second page is appended after the ten first rows, so its first status lands at index
		// 10.
		assertEquals(page2.getJSONObject(0).getLongValue("status_id"), ((Circle) list.getAdapter().getItem(10)).status_id);
	}

	/** The last row scrolled into view, then the scroll comes to rest, as after a fling. */
	private static void scrollToEnd(PullableListView list) {
		// getCount includes the footer, so count minus 2 selects the last status row.
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		// Gives the list the idle scroll state directly, as after a fling, so it reacts to having
		// reached the end.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void publishOpensLoginThenPublishOnceLoggedIn() throws Exception {
		Activity main = openCircleTab();
		main.findViewById(R.id.circle_fragment_publish).performClick();
		// While logged out, the publish button opens the login screen.
		assertEquals(LoginMobileActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		AppHarness.login("13800000002");
		main.findViewById(R.id.circle_fragment_publish).performClick();
		Intent publish = shadowOf(main).getNextStartedActivity();
		assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());

		// the tag dialog, opened once more, starts no request threads of its own
		Activity screen = Robolectric.buildActivity(PublishActivity.class, publish).setup().get();
		screen.findViewById(R.id.publish_select_tags).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Threads are counted after the dialog's first opening, so only threads from the second
		// opening could change the number.
		int threads = requestThreads();
		screen.findViewById(R.id.publish_select_tags).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(threads, requestThreads());
	}

	/** A failed answer, or one the app cannot read, ends the pull-down refresh and the load at the end; the rows stay. */
	@Test
	public void failedOrUnreadableAnswerEndsRefreshAndLoad() throws Exception {
		Activity main = openCircleTab();
		final PullableListView list = (PullableListView) main.findViewById(R.id.listview_view_circle);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 1;
			}
		});
		PullToRefreshLayout pull = (PullToRefreshLayout) main.findViewById(R.id.refresh_view_circle);
		final TextView head = (TextView) pull.findViewById(R.id.state_tv);
		final String failed = main.getString(R.string.refresh_fail);
		// Two faults are tried: status 500, and status 200 whose status_list is an object instead
		// of a list.
		for (String[] fault : new String[][] { { "500", "{}" }, { "200", "{\"status_list\":{}}" } }) {
			AppHarness.SERVER.fault(Integer.parseInt(fault[0]), fault[1]);
			// autoRefresh starts a pull-down refresh as if the user had pulled, and the head shows
			// the fail text once the refresh ends.
			pull.autoRefresh();
			AppHarness.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return failed.equals(head.getText().toString());
				}
			});
			scrollToEnd(list);
			final TextView footer = (TextView) list.findViewById(R.id.loadstate_tv);
			// The load at the end has begun before the failed answer arrives.
			assertEquals("加载中...", footer.getText().toString());
			AppHarness.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// An empty footer text means the load has ended.
					return footer.getText().length() == 0;
				}
			});
			// The ten rows of the first page remain after each failure.
			assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		}
	}

	/** More lists of posts or comments start no request threads of their own. */
	@Test
	public void moreListsStartNoRequestThreads() throws Exception {
		Activity main = openCircleTab();
		// One adapter is built before counting so that any threads it starts are in the baseline,
		// and the later adapters must add none.
		new CommentAdapter(main);
		int threads = requestThreads();
		new CircleAdapter(main);
		new CommentAdapter(main);
		assertEquals(threads, requestThreads());
	}

	/** Volley's request threads now running. */
	private static int requestThreads() {
		int n = 0;
		// Every live thread is checked, and Volley's dispatchers are the NetworkDispatcher
		// subclasses of Thread.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof NetworkDispatcher) {
				n++;
			}
		}
		return n;
	}
}
