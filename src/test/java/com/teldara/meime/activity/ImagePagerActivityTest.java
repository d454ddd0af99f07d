/*
 * Checks that tapping a feed picture opens ImagePagerActivity at that picture, for both the home
 * list and the circle list. openSecondPicture() finds the first status with at least two pictures
 * and scrolls it to the top. It then taps the second grid cell and checks the started intent,
 * full-size urls and index 1, and the pager built from that intent. pictures() reads url lists by
 * reflection, so the same code serves the item types of both lists.
 */
package com.teldara.meime.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldara.meime.AppHarness;
import com.teldara.meime.R;
import com.teldara.meime.fragment.HomePageFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/** A tapped picture of a home cell and of a circle cell opens the pager on it, among its status's full-size pictures. */
	@Test
	public void feedPictureOpensPagerAtIt() throws Exception {
		Activity main = HomePageFragmentTest.startHome();
		openSecondPicture(main, (ListView) main.findViewById(R.id.content_view));

		// The circle tab loads its list asynchronously; more than one item means statuses have
		// arrived.
		main.findViewById(R.id.my_circle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView circles = (ListView) main.findViewById(R.id.listview_view_circle);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return circles.getCount() > 1;
			}
		});
		openSecondPicture(main, circles);
	}

	/** Taps the second picture of the first status with two or more; checks the pager opened by it. */
	private static void openSecondPicture(Activity main, ListView list) throws Exception {
		Adapter adapter = list.getAdapter();
		// The adapter of a list with header views counts those headers, so the first status is at
		// the header count.
		int position = list.getHeaderViewsCount();
		// The search has no bound: if no status had two pictures, getItem would eventually run
		// past the end and throw.
		while (pictures(adapter.getItem(position), "picurls").size() < 2) {
			position++;
		}
		ArrayList<String> full = pictures(adapter.getItem(position), "watermark_picurls");
		// setSelection brings the row to the top, so after the idle that follows, its view is
		// child 0.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		GridView grid = (GridView) list.getChildAt(0).findViewById(R.id.gridview);
		// Position 1 is the second picture; the intent must carry index 1 and the watermark list,
		// not the picurls the grid shows.
		grid.performItemClick(grid.getChildAt(1), 1, 1);

		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(full, intent.getStringArrayListExtra("image_urls"));
		assertEquals(1, intent.getIntExtra("image_index", 0));
		Activity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
		// The indicator counts from one, so index 1 shows "2/n", where n is the number of
		// full-size urls.
		assertEquals("2/" + full.size(), ((TextView) pager.findViewById(R.id.indicator)).getText().toString());
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<String> pictures(Object status, String field) throws Exception {
		Field f = status.getClass().getField(field);
		ArrayList<String> urls = (ArrayList<String>) f.get(status);
		// A null list reads as empty, so statuses without pictures are passed over by the search
		// loop.
		return urls == null ? new ArrayList<String>() : urls;
	}
}
