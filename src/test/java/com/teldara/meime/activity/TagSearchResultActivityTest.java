/*
 * Checks the tag search screen in two ways. The first test opens the home and circle feeds in
 * MainActivity, clicks the first tag shown in each and confirms that both open
 * TagSearchResultActivity with a non-empty title. It then asks the server directly for the
 * statuses that carry the circle tag and compares them, row by row, with the list the screen
 * shows. The second test opens the screen for a fixed tag, makes the next page fail and checks
 * that the rows and the refresh layout survive. clickFirstTag serves both feeds and returns the
 * intent the click recorded.
 */
package com.teldara.meime.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.teldara.meime.AppHarness;
import com.teldara.meime.R;
import com.teldara.meime.domain.Circle;
import com.teldara.meime.view.PullableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tag in the circle or home feed lists the statuses that carry it. */
@RunWith(RobolectricTestRunner.class)
public class TagSearchResultActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@Test
	public void feedTagListsItsStatuses() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent fromHome = clickFirstTag(main, R.id.content_view, R.id.home_cell_tags_ll);
		main.findViewById(R.id.my_circle).performClick();
		Intent fromCircle = clickFirstTag(main, R.id.listview_view_circle, R.id.circle_cell_tags_ll);
		assertEquals(TagSearchResultActivity.class.getName(), fromHome.getComponent().getClassName());
		assertTrue(fromHome.getStringExtra("title").length() > 0);
		assertEquals(TagSearchResultActivity.class.getName(), fromCircle.getComponent().getClassName());

		final String tag = fromCircle.getStringExtra("title");
		// The direct request uses the same cursor 0 and count 10 as the screen's first page, so
		// both should return the same statuses in the same order.
		JSONArray carrying = AppHarness.ask("/meime/status/tag_search.json", "0", "tag", tag, "cursor", "0", "count", "10")
				.getJSONArray("status_list");
		Activity result = Robolectric.buildActivity(TagSearchResultActivity.class, fromCircle).setup().get();
		assertEquals(tag, ((TextView) result.findViewById(R.id.my_publish_title)).getText().toString());
		final ListView list = (ListView) result.findViewById(R.id.listview_view_my_publish);
		// Rows arrive asynchronously, and until then the adapter holds only the footer.
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > list.getFooterViewsCount();
			}
		});
		// Footer rows are subtracted so that only statuses are compared, and each row must match
		// the server by status_id in order and carry the tag.
		assertEquals(carrying.size(), list.getCount() - list.getFooterViewsCount());
		for (int i = 0; i < carrying.size(); i++) {
			Circle shown = (Circle) list.getAdapter().getItem(i);
			assertEquals(carrying.getJSONObject(i).getLongValue("status_id"), shown.status_id);
			assertTrue(shown.tags.contains(tag));
		}
	}

	/** Waits for the feed, clicks the first tag of its first row with tags and returns the screen it opened. */
	private static Intent clickFirstTag(Activity main, int listId, final int tagsId) throws Exception {
		// Flushes main-thread work so the feed's request and first layout can start before
		// polling.
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) main.findViewById(listId);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the list holds at least one row beyond its headers and footers.
				return list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		// Puts the first data row at the top so that, after the next layout pass, child 0 is that
		// row.
		list.setSelection(list.getHeaderViewsCount());
		shadowOf(Looper.getMainLooper()).idle();
		// Index i counts visible children from the top, so the first tagged row in view is the one
		// clicked.
		for (int i = 0; ; i++) {
			ViewGroup tags = (ViewGroup) list.getChildAt(i).findViewById(tagsId);
			if (tags.getChildCount() > 0) {
				tags.getChildAt(0).performClick();
				// Robolectric records the intent of a started activity without running it, so the
				// caller can inspect the target and extras.
				return shadowOf(main).getNextStartedActivity();
			}
		}
	}

	/** A failed next page keeps the rows and ends the loading. */
	@Test
	public void aFailedPageKeepsTheRows() throws Exception {
		Intent open = new Intent().putExtra("title", "双眼皮");
		final Activity result = Robolectric.buildActivity(TagSearchResultActivity.class, open).setup().get();
		final ListView list = (ListView) result.findViewById(R.id.listview_view_my_publish);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > list.getFooterViewsCount();
			}
		});
		// The row count before the failure, which must not change.
		int rows = list.getCount() - list.getFooterViewsCount();
		// Requests now fail with status 500.
		AppHarness.SERVER.fault(500, "{}");
		// Scrolling to the end makes the list ask for the next page, which will fail.
		ProjectsActivityTest.scrollToEnd((PullableListView) list);
		final TextView footer = (TextView) result.findViewById(R.id.loadstate_tv);
		final View refresh = result.findViewById(R.id.refresh_view_my_publish);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polling stops when the footer text is cleared, which means loading ended, or
				// when the refresh view is hidden, which the assertions below then reject.
				return footer.getText().length() == 0 || refresh.getVisibility() != View.VISIBLE;
			}
		});
		assertEquals(View.VISIBLE, refresh.getVisibility());
		// A server error is not treated as a lost network, so the no-network view stays hidden.
		assertEquals(View.GONE, result.findViewById(R.id.tv_notnet).getVisibility());
		assertEquals(rows, list.getCount() - list.getFooterViewsCount());
	}
}
