/*
 * Checks the main screen: the launcher entry, the bottom tabs with their icons and content views,
 * the first-start guide overlays, pressing back twice to exit, and the unread badge fed by
 * NoticeCenter. The five int arrays are parallel, from index 0 for home to 3 for mine. One index
 * therefore picks a tab's button, its icon, both of its drawables and its content view, and the
 * arrays must keep that order.
 */
package com.teldara.meime.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldara.meime.AppHarness;
import com.teldara.meime.R;
import com.teldara.meime.service.notice.NoticeCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final int[] TABS = {R.id.homepage, R.id.message, R.id.my_circle, R.id.mine};
	private static final int[] ICONS = {R.id.iv_homepage, R.id.iv_message, R.id.iv_circle, R.id.iv_mine};
	/**
	 * Drawable resources that an icon must have been created from, SELECTED when its tab is chosen
	 * and NORMAL otherwise.
	 */
	private static final int[] SELECTED = {R.drawable.main_home_d, R.drawable.main_message_d,
			R.drawable.main_circle_d, R.drawable.main_mine_d};
	private static final int[] NORMAL = {R.drawable.main_home_n, R.drawable.main_message_n,
			R.drawable.main_circle_n, R.drawable.main_mine_n};
	/** A view of each tab's own layout. */
	private static final int[] CONTENTS = {R.id.home_show, R.id.message_show, R.id.circle_show, R.id.mine_show};

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/**
	 * Asks the package manager for the app's launch intent, asserts that it names MainActivity,
	 * and then builds MainActivity with that same intent, so the test sees what the launcher would
	 * start.
	 */
	private static Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** The launcher starts the home tab; each tab tapped gets its selected icon and its fragment shown alone. */
	@Test
	public void tabsSwitch() {
		Activity main = launch();
		// The content area must end at or above the top of frg_fun, so the two never overlap.
		assertTrue(main.findViewById(R.id.content).getBottom() <= main.findViewById(R.id.frg_fun).getTop());
		// The order goes back to tabs 1 and 0 after 3, so switching back to a tab that was already
		// shown is covered too.
		for (int tab : new int[] {0, 1, 2, 3, 1, 0}) {
			main.findViewById(TABS[tab]).performClick();
			// Idling the main looper lets pending fragment work run before the views are checked.
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < 4; i++) {
				ImageView icon = (ImageView) main.findViewById(ICONS[i]);
				assertEquals(i == tab ? SELECTED[i] : NORMAL[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			}
			for (int i = 0; i < 4; i++) {
				View content = main.findViewById(CONTENTS[i]);
				// Only the tapped tab's content may be visible, and a content view that does not
				// exist yet counts as hidden.
				assertEquals(i == tab, content != null && content.isShown());
			}
		}
	}

	/** The message guide, a tap, the circle guide, a tap: gone, and not shown on the next start. */
	@Test
	public void firstStartGuide() {
		Activity main = launch();
		View message = main.findViewById(R.id.rl_guide_message);
		View circle = main.findViewById(R.id.rl_guide_circle);
		// On a first start only the message guide shows, and the circle guide appears only after
		// the message guide is tapped.
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(View.GONE, circle.getVisibility());
		message.performClick();
		assertEquals(View.GONE, message.getVisibility());
		assertEquals(View.VISIBLE, circle.getVisibility());
		circle.performClick();
		assertEquals(View.GONE, circle.getVisibility());

		// A second launch after both guides are dismissed shows neither, so the dismissal must be
		// remembered beyond the first activity instance.
		Activity again = launch();
		assertEquals(View.GONE, again.findViewById(R.id.rl_guide_message).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.rl_guide_circle).getVisibility());
	}

	/** Back once: the toast in the tab's own container; again within 2 s: the app ends. */
	@Test
	public void backTwiceExits() {
		Activity main = launch();
		main.findViewById(R.id.my_circle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		back(main);
		// The exit hint is expected as the first child of the circle tab's content view.
		assertEquals("再按一次退出美么", ((TextView) ((ViewGroup) main.findViewById(R.id.circle_show)).getChildAt(0)).getText());
		assertFalse(main.isFinishing());
		// No looper time passes before the second press, so it falls inside the 2-second window.
		back(main);
		assertTrue(main.isFinishing());
	}

	/** The badge follows the unread total until the screen is destroyed. */
	@Test
	public void destroyedScreenStopsListening() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		TextView badge = (TextView) controller.get().findViewById(R.id.toggle_btn1);
		// Four unread notices set the badge to 4.
		NoticeCenter.getInstance().onRecvNotice(4);
		assertEquals("4", badge.getText().toString());
		controller.destroy();
		// After destroy, a notice of 6 must leave the badge at 4, so NoticeCenter must no longer
		// update the destroyed screen.
		NoticeCenter.getInstance().onRecvNotice(6);
		assertEquals("4", badge.getText().toString());
	}

	private static void back(Activity activity) {
		// Sends a full press, down and then up, so a handler on either event sees it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
