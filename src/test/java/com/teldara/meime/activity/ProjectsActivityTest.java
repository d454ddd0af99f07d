/*
 * Tests the main project list and holds helpers that other list tests reuse. The helpers read the
 * data rows out of the header and footer wrapper, wait for a row count, scroll to the end to ask
 * for a page, and check that a failed load or an offline pull keeps the rows. The tests cover the
 * head's dots, the category grids on two pager pages, paging from 10 to 17 rows, and asking again
 * for a failed page.
 */
package com.teldara.meime.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.teldara.meime.AppHarness;
import com.teldara.meime.R;
import com.teldara.meime.domain.Projectlist;
import com.teldara.meime.view.PullToRefreshLayout;
import com.teldara.meime.view.PullableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProjectsActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/** The rows of a PullableListView, without its header and footer. */
	static ListAdapter rows(PullableListView list) {
		// The list's adapter is a HeaderViewListAdapter, and unwrapping it gives counts and items
		// for the data rows alone.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Waits until the list holds count rows. */
	static void waitRows(final PullableListView list, final int count) throws Exception {
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).getCount() == count;
			}
		});
	}

	/** Scrolls to the end of the list as a user does, which asks for the next page. */
	static void scrollToEnd(PullableListView list) {
		list.setSelection(list.getCount() - 2); // the last row; the footer below it cannot be selected
		// Lets 100 ms pass so that the selection is laid out before the scroll callback.
		shadowOf(list.getContext().getMainLooper()).idleFor(Duration.ofMillis(100));
		// No real fling happens, so the idle scroll state is reported by hand to start the
		// end-of-list check.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static int color(View dot) {
		// getCurrent picks the state drawable in use, so the dots compare by the colour they show
		// now.
		return ((ColorDrawable) dot.getBackground().getCurrent()).getColor();
	}

	@Test
	public void itemsCategoryGridsAndMoreItems() throws Exception {
		ProjectsActivity a = Robolectric.buildActivity(ProjectsActivity.class).setup().get();
		final PullableListView list = (PullableListView) a.findViewById(R.id.project_view);
		waitRows(list, 10);
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.ll_project_head_dot);
		// The first two dots must show different colours, as a selected and an unselected dot
		// would.
		assertNotEquals(color(dots.getChildAt(0)), color(dots.getChildAt(1)));

		// Categories 1 to 8 on the first page of the pager, 9 to 12 on the second.
		GridView first = (GridView) a.findViewById(R.id.gridview1), second = (GridView) a.findViewById(R.id.gridview2);
		assertEquals(8, first.getAdapter().getCount());
		assertEquals(4, second.getAdapter().getCount());
		assertEquals("毛发移植", ((Projectlist) second.getAdapter().getItem(3)).category_name);
		second.performItemClick(null, 3, 3);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ProjectClassActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("毛发移植", open.getStringExtra("title"));
		assertEquals(12, open.getLongExtra("category_id", 0));
		first.performItemClick(null, 1, 1);
		// Index 1 of the first grid is category 2, so ids follow position across both grids.
		assertEquals(2, shadowOf(a).getNextStartedActivity().getLongExtra("category_id", 0));

		scrollToEnd(list);
		// The first page has 10 rows and the second adds 7, for 17.
		waitRows(list, 17);
		scrollToEnd(list);
		// Another scroll finds no further page, and the wait ends when getStatus() turns true.
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getStatus();
			}
		});
	}

	/** Waits until a load-more has ended, either way, and checks that the rows are still shown. */
	static void waitLoadEndedKeepingRows(Activity a, int rows) throws Exception {
		final TextView footer = (TextView) a.findViewById(R.id.loadstate_tv);
		final View refresh = a.findViewById(R.id.refresh_view);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait also ends if the list is hidden, so a failure that swaps in the
				// no-network view fails the assertions below instead of timing out.
				return footer.getText().length() == 0 || refresh.getVisibility() != View.VISIBLE;
			}
		});
		assertEquals(View.VISIBLE, refresh.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_notnet).getVisibility());
		assertEquals("", footer.getText().toString());
		assertEquals(rows, rows((PullableListView) a.findViewById(R.id.project_view)).getCount());
	}

	/** Pulls down while offline and checks that the rows already loaded stay. */
	static void offlinePullKeepsRows(Activity a) {
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the activity sees itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		((PullToRefreshLayout) a.findViewById(R.id.refresh_view)).autoRefresh();
		shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// Offline, the rows already loaded stay in view and the no-network view stays hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.refresh_view).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_notnet).getVisibility());
	}

	/** A failed next page keeps the rows, ends the loading and is asked for again; offline, a pull keeps them too. */
	@Test
	public void aFailedPageKeepsTheRowsAndIsAskedForAgain() throws Exception {
		ProjectsActivity a = Robolectric.buildActivity(ProjectsActivity.class).setup().get();
		PullableListView list = (PullableListView) a.findViewById(R.id.project_view);
		waitRows(list, 10);
		AppHarness.SERVER.fault(500, "{}");
		scrollToEnd(list);
		waitLoadEndedKeepingRows(a, 10);
		// Clearing the fault lets the same page be asked for again, and it now succeeds and brings
		// the list to 17 rows.
		AppHarness.SERVER.fault(0, null);
		scrollToEnd(list);
		waitRows(list, 17);
		offlinePullKeepsRows(a);
	}
}
