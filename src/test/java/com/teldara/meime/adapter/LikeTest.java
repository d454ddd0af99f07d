/*
 * Tests the like control of the circle and home feeds through one helper, run for each tab with
 * its own view ids and phone number. The helper opens MainActivity, waits for the chosen list and
 * takes the first status row. A click while logged out must open the login screen and leave the
 * count unchanged. After login the helper reads the status as the server holds it for that user,
 * checks that a like raises the shown count and switches the icon at once and that the server
 * later records it, and then checks that a second click undoes both. statusIdOf reads the row's
 * status by reflection, and iconOf reads its icon through Robolectric's record of the drawable
 * resource.
 */
package com.teldara.meime.adapter;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.teldara.meime.AppHarness;
import com.teldara.meime.MainApp;
import com.teldara.meime.R;
import com.teldara.meime.activity.LoginMobileActivity;
import com.teldara.meime.activity.MainActivity;
import com.teldara.meime.utils.sqlite.StaticStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The like buttons of the circle and home feeds: login first, then like and unlike held by the server. */
@RunWith(RobolectricTestRunner.class)
public class LikeTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@Test
	public void circleLikeAndUnlike() throws Exception {
		likeAndUnlike(R.id.my_circle, R.id.listview_view_circle, R.id.circle_cell_like_ll, R.id.circle_cell_like_ic,
				R.id.circle_cell_like_count_tv, "13900000801");
	}

	@Test
	public void homeLikeAndUnlike() throws Exception {
		likeAndUnlike(R.id.homepage, R.id.content_view, R.id.home_cell_like_ll, R.id.home_cell_like,
				R.id.home_cell_like_count_tv, "13900000802");
	}

	private void likeAndUnlike(int tab, int listId, int likeId, int iconId, int countId, String phone) throws Exception {
		final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(tab).performClick();
		// Runs the tab switch and the feed's first request on the main looper before polling.
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) main.findViewById(listId);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		// the first status, scrolled to the top of the list
		list.setSelection(list.getHeaderViewsCount());
		shadowOf(Looper.getMainLooper()).idle();
		final View row = list.getChildAt(0);
		// Read through the adapter past the headers, so it names the same status as the top row.
		final long statusId = statusIdOf(list);
		TextView count = (TextView) row.findViewById(countId);
		// The count shown before login, which must stay the same after the logged-out click.
		int before = Integer.parseInt(count.getText().toString());

		// logged out: the login screen opens, nothing changes
		row.findViewById(likeId).performClick();
		assertEquals(LoginMobileActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("" + before, count.getText().toString());

		AppHarness.login(phone);
		final String uid = StaticStore.getWejoyUid(MainApp.getContext());
		// From here the baseline comes from the server for this user, who must not have liked the
		// status yet.
		final JSONObject onServer = held(statusId, uid);
		before = onServer.getIntValue("like_count");
		assertEquals(0, onServer.getIntValue("is_liked"));

		row.findViewById(likeId).performClick();
		// The row changes at once, before the server answers, and the server is then polled until
		// it holds the like.
		assertEquals("" + (before + 1), count.getText().toString());
		assertEquals(R.drawable.like_selected, iconOf(row, iconId));
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return held(statusId, uid).getIntValue("is_liked") == 1;
			}
		});
		// The server's count must rise by exactly one.
		assertEquals(before + 1, held(statusId, uid).getIntValue("like_count"));

		// A second click on the same row unlikes it, and both the shown count and the server's
		// count return to the baseline.
		row.findViewById(likeId).performClick();
		assertEquals("" + before, count.getText().toString());
		assertEquals(R.drawable.like_normal, iconOf(row, iconId));
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return held(statusId, uid).getIntValue("is_liked") == 0;
			}
		});
		assertEquals(before, held(statusId, uid).getIntValue("like_count"));
	}

	private static long statusIdOf(ListView list) throws Exception {
		Object item = list.getAdapter().getItem(list.getHeaderViewsCount());
		// Reflection reads a public status_id field, so the helper works for both feeds' item
		// types.
		return item.getClass().getField("status_id").getLong(item);
	}

	private static int iconOf(View row, int iconId) {
		// Robolectric records the resource a drawable was created from, so the icon is compared by
		// resource id.
		return shadowOf(((ImageView) row.findViewById(iconId)).getDrawable()).getCreatedFromResId();
	}

	/** The status as the server now holds it for the user. */
	private static JSONObject held(long statusId, String uid) throws Exception {
		// The timeline lists statuses with ids below the cursor, so a cursor of statusId + 1 with
		// count 1 returns this status alone: for status 42 the cursor is 43. Passing the uid makes
		// is_liked reflect that user.
		return AppHarness.ask("/meime/status/public_timeline.json", uid, "cursor", "" + (statusId + 1), "count", "1")
				.getJSONArray("status_list").getJSONObject(0);
	}
}
