/*
 * Checks the nine hot-search bubbles of HotSearchActivity. They are filled from the server's list
 * and kept in the local cache for the next opening. Bubbles beyond a shorter list are hidden, and
 * each bubble opens ProjectClassActivity with its text as the title. Typed search is covered too:
 * the enter key trims the input and starts exactly one search. The expected texts are first read
 * from the server with ask(), so the test holds for whatever list the server serves.
 */
package com.teldara.meime.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teldara.meime.AppHarness;
import com.teldara.meime.R;
import com.teldara.meime.utils.sqlite.SqliteStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotSearchActivityTest {

	/**
	 * Bubble views in screen order; the bubble at index i must show the i-th query.
	 */
	private static final int[] BUBBLES = { R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4,
			R.id.imageView5, R.id.imageView6, R.id.imageView7, R.id.imageView8, R.id.imageView9 };

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	private static void assertBubbles(HotSearchActivity a, List<String> hots) {
		for (int i = 0; i < BUBBLES.length; i++) {
			TextView bubble = (TextView) a.findViewById(BUBBLES[i]);
			assertEquals(View.VISIBLE, bubble.getVisibility());
			assertEquals(hots.get(i), bubble.getText().toString());
		}
	}

	/**
	 * Pops the next started activity, so each call consumes one intent; a later call sees the next
	 * intent or null.
	 */
	private static String searched(HotSearchActivity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ProjectClassActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("title");
	}

	@Test
	public void bubblesFromTheServerThenFromTheCacheOpenTheSearch() throws Exception {
		// Nine queries are needed so that every bubble has an entry to compare with.
		final List<String> hots = AppHarness.ask("/meime/item/search_hot_querys.json", "0")
				.getJSONArray("hot_querys").toJavaList(String.class);
		assertEquals(9, hots.size());
		final HotSearchActivity a = Robolectric.buildActivity(HotSearchActivity.class).setup().get();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hots.get(0).equals(((TextView) a.findViewById(R.id.imageView1)).getText().toString());
			}
		});
		assertBubbles(a, hots);
		a.findViewById(R.id.imageView3).performClick();
		assertEquals(hots.get(2), searched(a));

		EditText input = (EditText) a.findViewById(R.id.search_input);
		shadowOf(a).setCurrentFocus(input); // Robolectric keeps the focus the user gives by tapping apart
		// The surrounding spaces check trimming: the search must start with the text without them.
		input.setText(" 双眼皮 ");
		// Down and up are both sent, as a real key press does; the null check after the search
		// proves the pair starts only one.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("双眼皮", searched(a));
		assertNull(shadowOf(a).getNextStartedActivity());

		// Opened again before any answer has come (as offline): the cached bubbles, which open the search too.
		HotSearchActivity again = Robolectric.buildActivity(HotSearchActivity.class).create().get();
		assertBubbles(again, hots);
		again.findViewById(R.id.imageView9).performClick();
		assertEquals(hots.get(8), searched(again));
	}

	/** Nine cached bubbles, then a server list of one: the eight without an entry are hidden. */
	@Test
	public void aShorterServerListHidesTheOtherCachedBubbles() throws Exception {
		// Nine entries are cached before the screen opens, and the fault makes the server answer
		// with a list of one.
		SqliteStore.INSTANCE.insertHotSearch(RuntimeEnvironment.getApplication(),
				Arrays.asList("双眼皮", "隆鼻", "玻尿酸", "瘦脸针", "水光针", "美白", "热玛吉", "脱毛", "丰胸"));
		AppHarness.SERVER.fault(200, "{\"hot_querys\":[\"植发\"]}");
		final HotSearchActivity a = Robolectric.buildActivity(HotSearchActivity.class).setup().get();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "植发".equals(((TextView) a.findViewById(R.id.imageView1)).getText().toString());
			}
		});
		for (int i = 1; i < BUBBLES.length; i++) {
			// INVISIBLE rather than GONE, so the hidden bubbles keep their place in the layout.
			assertEquals(View.INVISIBLE, a.findViewById(BUBBLES[i]).getVisibility());
		}
		a.findViewById(R.id.imageView1).performClick();
		assertEquals("植发", searched(a));
	}
}
