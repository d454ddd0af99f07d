/*
 * Tests the project list opened for a search text or for a category. It covers which items the
 * server returns for each, paging to the end, where each part of a row leads, and failure handling
 * through the shared helpers in ProjectsActivityTest. open() builds the intent the way callers do
 * and waits for the expected number of rows before it returns.
 */
package com.teldara.meime.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.teldara.meime.AppHarness;
import com.teldara.meime.R;
import com.teldara.meime.domain.Project;
import com.teldara.meime.view.PullableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProjectClassActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/** Opens the list as HotSearchActivity (a title) or a category grid (a title and category_id) does. */
	private static ProjectClassActivity open(String title, long categoryId, int rows) throws Exception {
		Intent intent = new Intent().putExtra("title", title);
		// A categoryId of 0 means no category, so the extra is left out, as for a search from text
		// alone.
		if (categoryId != 0) {
			intent.putExtra("category_id", categoryId);
		}
		ProjectClassActivity a = Robolectric.buildActivity(ProjectClassActivity.class, intent).setup().get();
		// The title is checked only after the first load has filled the expected rows.
		ProjectsActivityTest.waitRows((PullableListView) a.findViewById(R.id.project_view), rows);
		assertEquals(title, ((TextView) a.findViewById(R.id.project_class_title)).getText().toString());
		return a;
	}

	private static long itemOf(PullableListView list, int row) {
		// The rows come from the unwrapped adapter, so row 0 is the first project and not a
		// header.
		return ((Project) ProjectsActivityTest.rows(list).getItem(row)).item_id;
	}

	@Test
	public void bySearchTextAndByCategoryWithPaging() throws Exception {
		ProjectClassActivity search = open("隆鼻", 0, 2);
		final PullableListView list = (PullableListView) search.findViewById(R.id.project_view);
		// The search text yields items 3 and 4, in that order.
		assertEquals(3, itemOf(list, 0));
		assertEquals(4, itemOf(list, 1));
		ProjectsActivityTest.scrollToEnd(list);
		// The wait ends when getStatus() turns true after the end is reached, and the count
		// staying at 2 shows that no rows were added.
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getStatus();
			}
		});
		assertEquals(2, ProjectsActivityTest.rows(list).getCount());

		// Category 3 under its own title yields items 5 and 6.
		PullableListView category = (PullableListView) open("面部轮廓", 3, 2).findViewById(R.id.project_view);
		assertEquals(5, itemOf(category, 0));
		assertEquals(6, itemOf(category, 1));
	}

	@Test
	public void aRowsTagsAndPictures() throws Exception {
		ProjectClassActivity a = open("隆鼻", 0, 2);
		// Lets 100 ms of looper time pass so that the rows are laid out before getChildAt.
		shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(100));
		View row = ((PullableListView) a.findViewById(R.id.project_view)).getChildAt(0);
		String page = AppHarness.SERVER.baseUrl() + "/show/item/3";

		// The first text view opens this same screen for the row's category 2, with the category
		// name as its title.
		row.findViewById(R.id.textView1).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ProjectClassActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("鼻部整形", next.getStringExtra("title"));
		assertEquals(2, next.getLongExtra("category_id", 0));

		// The second text view opens a text search: a title and no category_id, which reads back
		// as the default 0.
		row.findViewById(R.id.textView2).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(ProjectClassActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("隆鼻", next.getStringExtra("title"));
		assertEquals(0, next.getLongExtra("category_id", 0));

		// The third text view opens the item page with the active extra set to false.
		row.findViewById(R.id.textView3).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(page, next.getStringExtra("url"));
		assertFalse(next.getBooleanExtra("active", true));

		((GridView) row.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(page, next.getStringExtra("url"));
	}

	/** A failed next page keeps the rows and ends the loading; offline, a pull keeps them too. */
	@Test
	public void aFailedPageKeepsTheRows() throws Exception {
		ProjectClassActivity a = open("隆鼻", 0, 2);
		// Only the next page fails, because the first page loaded before the fault was set.
		AppHarness.SERVER.fault(500, "{}");
		ProjectsActivityTest.scrollToEnd((PullableListView) a.findViewById(R.id.project_view));
		ProjectsActivityTest.waitLoadEndedKeepingRows(a, 2);
		ProjectsActivityTest.offlinePullKeepsRows(a);
	}
}
