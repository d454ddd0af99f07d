/*
 * Opens the message tab of MainActivity and follows its rows. The publish row leads to login until
 * a user is logged in, and then to publishing. The question row's request is read from the
 * MCClient log and compared with the stored user's name and uid.
 */
package com.teldara.meime.fragment;

import android.app.Activity;
import android.os.Looper;

import com.teldara.meime.AppHarness;
import com.teldara.meime.R;
import com.teldara.meime.activity.LoginMobileActivity;
import com.teldara.meime.activity.MainActivity;
import com.teldara.meime.activity.PublishActivity;
import com.teldara.meime.domain.User;
import com.teldara.meime.utils.sqlite.SqliteStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/** The publish row asks for a login first, then opens the publish screen; the question row opens the chat with the user's name and uid. */
	@Test
	public void rowsOpenTheirScreens() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.message).performClick();
		// Idles so the tab's fragment has its views before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();

		main.findViewById(R.id.frg_message_publish_ll).performClick();
		assertEquals(LoginMobileActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		AppHarness.login("13800000002");
		main.findViewById(R.id.frg_message_publish_ll).performClick();
		assertEquals(PublishActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		ShadowLog.clear();
		main.findViewById(R.id.frg_message_question_ll).performClick();
		User me = SqliteStore.INSTANCE.getThisUser(main);
		// The first MCClient entry must match this exact text, with the stored user's username and
		// uid. Any change to that log line's format fails here.
		assertEquals("conversation asked for, user info {realName=" + me.username + "}, extra {uid=" + me.uid + "}",
				ShadowLog.getLogsForTag("MCClient").get(0).msg);
	}
}
