package com.teldara.meime.utils.sqlite;

import android.app.Application;

import com.teldara.meime.AppHarness;
import com.teldara.meime.domain.User;
import com.teldara.meime.utils.LoginUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/** Defaults of a fresh install, and clear() bringing them back. */
	@Test
	public void staticStoreDefaultsAndClear() {
		assertEquals("0000", StaticStore.getWejoyUid(app));
		assertEquals("on", StaticStore.getPushSwitch(app));
		StaticStore.keepWejoyUid(app, "12");
		StaticStore.setPushSwitch(app, "off");
		StaticStore.keepSession(app, "s");
		assertEquals("12", StaticStore.getWejoyUid(app));
		assertEquals("off", StaticStore.getPushSwitch(app));
		StaticStore.clear(app);
		assertEquals("0000", StaticStore.getWejoyUid(app));
		assertEquals("on", StaticStore.getPushSwitch(app));
		assertNull(StaticStore.getSession(app));
	}

	/** Logged in only while the kept uid has its user row; a new user replaces the old; logout ends it. */
	@Test
	public void loginStateFollowsKeptUidAndUser() {
		User user = new User();
		user.uid = 42;
		user.username = "小美";
		SqliteStore.INSTANCE.setUser(user, app);
		assertFalse(LoginUtils.isLogined(app));
		StaticStore.keepWejoyUid(app, "42");
		assertEquals("小美", SqliteStore.INSTANCE.getThisUser(app).username);
		assertTrue(LoginUtils.isLogined(app));
		User other = new User();
		other.uid = 43;
		SqliteStore.INSTANCE.setUser(other, app);
		assertNull(SqliteStore.INSTANCE.getThisUser(app));
		StaticStore.keepWejoyUid(app, "43");
		SqliteStore.INSTANCE.logout();
		assertFalse(LoginUtils.isLogined(app));
	}

	/** User config keeps the last value per key; the hot-search cache holds the newest list, at most nine. */
	@Test
	public void userConfigAndHotSearchCache() {
		assertNull(SqliteStore.INSTANCE.getUserConfig("usrconf_notice_sinceid", app));
		SqliteStore.INSTANCE.setUserConfig("usrconf_notice_sinceid", "5", app);
		SqliteStore.INSTANCE.setUserConfig("usrconf_notice_sinceid", "9", app);
		assertEquals("9", SqliteStore.INSTANCE.getUserConfig("usrconf_notice_sinceid", app));

		assertEquals(0, SqliteStore.INSTANCE.queryHotSearch(app, Long.MAX_VALUE).size());
		List<String> many = new ArrayList<String>();
		for (int i = 1; i <= 12; i++) {
			many.add("q" + i);
		}
		SqliteStore.INSTANCE.insertHotSearch(app, many);
		assertEquals(many.subList(0, 9), SqliteStore.INSTANCE.queryHotSearch(app, Long.MAX_VALUE));
		SqliteStore.INSTANCE.insertHotSearch(app, Arrays.asList("双眼皮", "首尔"));
		assertEquals(Arrays.asList("双眼皮", "首尔"), SqliteStore.INSTANCE.queryHotSearch(app, Long.MAX_VALUE));
	}
}
