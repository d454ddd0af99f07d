package com.teldara.meime.utils;

import android.app.Application;
import android.os.Looper;

import com.teldara.meime.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/** Phone numbers: 11 digits starting with 1, spaces ignored; empty texts: null, blanks and "null". */
	@Test
	public void phoneAndTextChecks() {
		assertTrue(CommonUtil.checkPhoneNumber("138 0000 0001"));
		assertFalse(CommonUtil.checkPhoneNumber("1380000000"));
		assertFalse(CommonUtil.checkPhoneNumber("138000000012"));
		assertFalse(CommonUtil.checkPhoneNumber("23800000001"));
		assertFalse(CommonUtil.checkPhoneNumber("1380000000a"));
		for (String empty : new String[]{null, "", "  ", "NULL"}) {
			assertFalse(CommonUtil.isStringNotNull(empty));
			assertFalse(CommonUtil.isNotNull(empty));
		}
		assertTrue(CommonUtil.isStringNotNull(" a "));
		assertTrue(CommonUtil.isNotNull("a"));
	}

	/** Display times: today or month and day, the period word by hour; vote times; time left. */
	@Test
	public void timeTexts() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MINUTE, 5);
		int[] hours = {3, 8, 10, 12, 15, 21};
		String[] words = {"凌晨", "早上", "上午", "中午", "下午", "晚上"};
		for (int i = 0; i < hours.length; i++) {
			c.set(Calendar.HOUR_OF_DAY, hours[i]);
			assertEquals("今天" + words[i] + hours[i] + ":05", CommonUtil.getDisplayTime(c.getTimeInMillis()));
		}
		assertEquals("3月5日  下午15:30", CommonUtil.getDisplayTime(new GregorianCalendar(2015, 2, 5, 15, 30).getTimeInMillis()));
		// The same day of the year, some years ago, is not today.
		Calendar past = Calendar.getInstance();
		past.add(Calendar.YEAR, -4);
		past.set(Calendar.DAY_OF_YEAR, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
		assertFalse(CommonUtil.getDisplayTime(past.getTimeInMillis()).startsWith("今天"));
		assertEquals("今天", CommonUtil.getVoteDisplayTime(System.currentTimeMillis()));
		assertEquals(CommonUtil.getDisplayTime(past.getTimeInMillis()), CommonUtil.getVoteDisplayTime(past.getTimeInMillis()));
		assertTrue(CommonUtil.isToday(System.currentTimeMillis()));
		assertFalse(CommonUtil.isToday(past.getTimeInMillis()));

		long now = System.currentTimeMillis();
		assertEquals("", CommonUtil.getLeftTime(now - 1000));
		assertEquals("05分30秒", CommonUtil.getLeftTime(now + 330500));
		assertEquals("1小时02分03秒", CommonUtil.getLeftTime(now + 3723500));
		assertEquals("1天1小时1分1秒", CommonUtil.getLeftTime(now + 90061500));
		assertTrue(CommonUtil.getLeftTime(now + 330500, CommonUtil.LEFT_TIME_MS).matches("05分30秒\\.\\d{3}"));
		assertEquals("", CommonUtil.getLeftTime(now + 330500, 0));
	}

	/** One toast per kind within 5 s; another kind, or the same kind later, is shown. */
	@Test
	public void errorTipsThrottlePerKind() {
		Application app = RuntimeEnvironment.getApplication();
		ErrorTipsManager.processError(app, ErrorTipsManager.WHAT_SOME_NETERROR);
		ErrorTipsManager.processError(app, ErrorTipsManager.WHAT_SOME_NETERROR);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("网络不给力，请稍后再试", ShadowToast.getTextOfLatestToast());
		ErrorTipsManager.processError(app, ErrorTipsManager.WHAT_SOME_NOMORE);
		ErrorTipsManager.processError(app, "一");
		ErrorTipsManager.processError(app, "二");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("一", ShadowToast.getTextOfLatestToast());
		// As if the first net error had been shown more than 5 s ago.
		ErrorTipsManager.errorMsgDict.put(ErrorTipsManager.WHAT_SOME_NETERROR, System.currentTimeMillis() - 5001);
		ErrorTipsManager.processError(app, ErrorTipsManager.WHAT_SOME_NETERROR);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, ShadowToast.shownToastCount());
	}
}
