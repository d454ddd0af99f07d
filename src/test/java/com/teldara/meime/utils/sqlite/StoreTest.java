package com.teldara.meime.utils.sqlite;

import android.app.Application;

import com.teldara.meime.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		app = RuntimeEnvironment.getApplication();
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
