/*
 * Tests the settings screen by clicking its entries and reading the intent each one starts. It
 * also tests logout through the popup menu while an earlier MainActivity stays alive and must
 * update its Mine tab. Login comes only from AppHarness.login, so each test begins logged out
 * after the reset.
 */
package com.teldara.meime.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldara.meime.AppHarness;
import com.teldara.meime.R;
import com.teldara.meime.utils.LoginUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MySettingActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/**
	 * Returns the next intent that the activity started, or null. Each call uses up that intent,
	 * so the clicks must be checked in order.
	 */
	private static Intent click(MySettingActivity setting, int id) {
		setting.findViewById(id).performClick();
		return shadowOf(setting).getNextStartedActivity();
	}

	/** About, sharing the app, the market link, and feedback asking for a login first. */
	@Test
	public void aboutShareMarketFeedback() throws Exception {
		MySettingActivity setting = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		// While logged out, the logout entry is hidden.
		assertEquals(View.GONE, setting.findViewById(R.id.login_out).getVisibility());
		assertEquals(AboutActivity.class.getName(), click(setting, R.id.about).getComponent().getClassName());
		// Robolectric records the start of AboutActivity but does not run it, so the activity is
		// built separately.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.textView2)).getText().toString().startsWith("版本号："));

		// Sharing goes through a chooser that carries the ACTION_SEND intent in EXTRA_INTENT.
		Intent chooser = click(setting, R.id.share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("美么", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("美么 - 专业韩国医美服务"));

		Intent market = click(setting, R.id.gotomarket);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The market link carries the app's package id.
		assertEquals(Uri.parse("market://details?id=com.teldara.meime"), market.getData());

		// Logged out, feedback opens the login screen, and after the login the same click on the
		// same instance opens feedback, so the check happens on each click.
		assertEquals(LoginMobileActivity.class.getName(), click(setting, R.id.suggestion).getComponent().getClassName());
		AppHarness.login("13900001301");
		assertEquals(SuggestionFeedBackActivity.class.getName(), click(setting, R.id.suggestion).getComponent().getClassName());
	}

	/** Logging out through the menu forgets the user and the Mine tab shows the logged-out name again. */
	@Test
	public void logout() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.mine).performClick();
		ShadowLooper.idleMainLooper();
		final TextView name = (TextView) main.findViewById(R.id.my_name);
		// Keeps the logged-out name so the test can check that logout restores exactly this text.
		final String loggedOut = name.getText().toString();
		AppHarness.login("13900001302");
		// The existing MainActivity updates without a restart, and the name ends with this
		// number's last four digits, 1302.
		assertEquals("美么1302", name.getText().toString());

		final MySettingActivity setting = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.login_out).getVisibility());
		setting.findViewById(R.id.login_out).performClick();
		// The logout entry opens a popup window, and the button inside that window performs the
		// logout.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.loginmenu_login_btn).performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return setting.isFinishing();
			}
		});
		// Finishing the screen must also dismiss the popup.
		assertFalse(menu.isShowing());
		assertFalse(LoginUtils.isLogined(main));
		assertEquals(loggedOut, name.getText().toString());
	}
}
