/*
 * Tests the favourites screen against the harness server for a logged-in user, with favourites
 * created through direct server requests. The list must load them, a row must open its web page,
 * and long presses must remove rows both in the list and on the server. Failed or unreadable
 * answers must end the pull-to-refresh and load-more states without losing rows. Counts go through
 * rows() because the list carries a footer that getCount includes.
 */
package com.teldara.meime.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.teldara.meime.AppHarness;
import com.teldara.meime.R;
import com.teldara.meime.utils.sqlite.StaticStore;
import com.teldara.meime.view.PullToRefreshLayout;
import com.teldara.meime.view.PullableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCollectActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/**
	 * Subtracts the footer views from the count. With two favourites and one footer, getCount is 3
	 * and this returns 2.
	 */
	private static int rows(ListView lv) {
		return lv.getCount() - lv.getFooterViewsCount();
	}

	/** Favourites are listed newest first with today's time, open their page, and long presses remove them on the server. */
	@Test
	public void listOpenAndRemove() throws Exception {
		AppHarness.login("13900001201");
		// The uid saved by the login is the first argument of every direct server request below.
		String uid = StaticStore.getWejoyUid(RuntimeEnvironment.getApplication());
		// Item 2 is added last, so a newest-first list shows it on top.
		AppHarness.ask("/meime/favor.json", uid, "refer_id", "1", "title", "项目一", "show_url", "/show/item/1", "image_url", "");
		AppHarness.ask("/meime/favor.json", uid, "refer_id", "2", "title", "项目二", "show_url", "/show/item/2", "image_url", "");

		final MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		final ListView lv = (ListView) collect.findViewById(R.id.listview_view_mycollect);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) == 2;
			}
		});
		// Idles once the rows exist so that the ListView lays out its children before getChildAt
		// is used.
		ShadowLooper.idleMainLooper();
		View first = lv.getChildAt(0);
		assertEquals("项目二", ((TextView) first.findViewById(R.id.collect_cell_title)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.collect_cell_time)).getText().toString().startsWith("今天"));
		// An empty footer text means that no load-more is in progress.
		assertEquals("", ((TextView) collect.findViewById(R.id.loadstate_tv)).getText().toString());

		// The top row must start WebViewActivity with the server base URL joined to that row's
		// show_url path.
		lv.performItemClick(first, 0, 0);
		Intent open = shadowOf(collect).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(AppHarness.SERVER.baseUrl() + "/show/item/2", open.getStringExtra("url"));

		// A long press, held and let go, asks whether to remove the row and opens nothing.
		removeByLongPress(collect, first);
		// The removal goes through the server, so the test waits for the list to shrink to one
		// row.
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) == 1;
			}
		});
		ShadowLooper.idleMainLooper();
		assertEquals("项目一", ((TextView) lv.getChildAt(0).findViewById(R.id.collect_cell_title)).getText().toString());
		// Reads the server's list directly to prove that the removal reached the backend and not
		// only the adapter.
		JSONObject held = AppHarness.ask("/meime/favor/list.json", uid);
		assertEquals(1, held.getJSONArray("favor_list").size());
		assertEquals("项目一", held.getJSONArray("favor_list").getJSONObject(0).getString("title"));

		// The last one removed: the backend's empty first page empties the list.
		removeByLongPress(collect, lv.getChildAt(0));
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) == 0;
			}
		});
	}

	/** Holds the row down past the long-press time, lets go, and confirms the removal. */
	private static void removeByLongPress(MyCollectActivity collect, View row) {
		int[] at = new int[2];
		row.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		// The touch point is the centre of the row in window coordinates, so the decor view routes
		// both events to that row.
		float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
		collect.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the looper by twice the long-press timeout lets the pending long-press check
		// fire while the finger is still down.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2L, TimeUnit.MILLISECONDS);
		long up = SystemClock.uptimeMillis();
		// The up event reuses the down time, so the two events form one gesture.
		collect.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
		// A long press must not also count as a click, so no activity is started.
		assertNull(shadowOf(collect).getNextStartedActivity());
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The positive button confirms the removal, and the server request starts from here.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** A failed refresh and a failed next page each end their loading and keep the rows. */
	@Test
	public void failedRequestsEndTheirLoading() throws Exception {
		AppHarness.login("13900001202");
		String uid = StaticStore.getWejoyUid(RuntimeEnvironment.getApplication());
		AppHarness.ask("/meime/favor.json", uid, "refer_id", "1", "title", "项目一", "show_url", "/show/item/1", "image_url", "");
		MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		final PullableListView lv = (PullableListView) collect.findViewById(R.id.listview_view_mycollect);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) == 1;
			}
		});
		// Lets two seconds of looper time pass so that delayed work from the first load has run
		// before the faults are set.
		shadowOf(collect.getMainLooper()).idleFor(Duration.ofSeconds(2));
		PullToRefreshLayout refresh = (PullToRefreshLayout) collect.findViewById(R.id.refresh_view_mycollect);
		// The refresh layout's first child is its header, which a refresh shows and then hides.
		final View head = refresh.getChildAt(0);
		// Every request from here on fails with 500 until the fault is changed.
		AppHarness.SERVER.fault(500, "{}");

		// autoRefresh starts a refresh without a touch, and the header turning GONE marks that the
		// failed refresh has ended.
		refresh.autoRefresh();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return head.getVisibility() == View.GONE;
			}
		});

		// Reaching the end asks for the next page, which also fails, and the footer text clears
		// once that loading ends.
		ProjectsActivityTest.scrollToEnd(lv);
		final TextView footer = (TextView) collect.findViewById(R.id.loadstate_tv);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return footer.getText().length() == 0;
			}
		});
		assertEquals(1, rows(lv));

		// An answer that cannot be read ends the refresh the same way and keeps the row.
		AppHarness.SERVER.fault(200, "not json");
		refresh.autoRefresh();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return head.getVisibility() == View.GONE;
			}
		});
		assertEquals(1, rows(lv));
	}
}
