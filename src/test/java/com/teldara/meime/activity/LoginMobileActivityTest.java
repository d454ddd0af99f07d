/*
 * Drives the phone-login screen from start to finish under Robolectric against the harness server.
 * It checks the number input, then the code request and its countdown, then a wrong code, a server
 * fault and finally the right code, and ends by checking the stored user and the Mine tab of a new
 * MainActivity. The test is one ordered sequence because each step leaves the screen and the
 * server in the state that the next step needs.
 */
package com.teldara.meime.activity;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teldara.meime.AppHarness;
import com.teldara.meime.R;
import com.teldara.meime.utils.ErrorTipsManager;
import com.teldara.meime.utils.LoginUtils;
import com.teldara.meime.utils.sqlite.SqliteStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginMobileActivityTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test so that each one starts from the harness's reset state and not
		// from what an earlier test left behind.
		AppHarness.reset();
	}

	/**
	 * Empty and malformed numbers are refused, a code is asked for and counted down, a wrong code
	 * shows the server's message, the right one logs in and the Mine tab shows the user.
	 */
	@Test
	public void loginByPhone() throws Exception {
		final LoginMobileActivity login = Robolectric.buildActivity(LoginMobileActivity.class).setup().get();
		EditText mobile = (EditText) login.findViewById(R.id.et_mobile);
		Button getCode = (Button) login.findViewById(R.id.btn_getcode);
		getCode.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast());
		ErrorTipsManager.errorMsgDict.clear();
		mobile.setText("2380000000");
		getCode.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		// The screen must refuse a malformed number itself, so the server holds no code for it.
		assertNull(AppHarness.SERVER.captchaFor("2380000000"));

		final String phone = "13800000003";
		mobile.setText(phone);
		getCode.performClick();
		// One second of looper time lets the countdown take its first step, and the button is then
		// expected to read 59 followed by the seconds unit.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("59秒", getCode.getText().toString());
		// The code is sent by a background request, so the test waits until the server holds one
		// for this number before reading it.
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppHarness.SERVER.captchaFor(phone) != null;
			}
		});
		// A code that is surely wrong is built from the real one: 0000, or 1111 when the real code
		// is itself 0000.
		String code = AppHarness.SERVER.captchaFor(phone);
		((EditText) login.findViewById(R.id.et_code)).setText(code.equals("0000") ? "1111" : "0000");
		login.findViewById(R.id.btn_sure).performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A wrong code keeps the screen open and stores no login.
		assertFalse(login.isFinishing());
		assertFalse(LoginUtils.isLogined(login));

		// a failing server says so
		AppHarness.SERVER.fault(500, "{}");
		// With the server forced to answer 500, the same attempt shows the generic network message
		// instead of a server message.
		login.findViewById(R.id.btn_sure).performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Clears the forced fault so the next request reaches the server normally again.
		AppHarness.SERVER.fault(0, null);

		((EditText) login.findViewById(R.id.et_code)).setText(code);
		// The correct code must finish the screen, and waiting on isFinishing covers the
		// background request.
		login.findViewById(R.id.btn_sure).performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertTrue(LoginUtils.isLogined(login));
		assertEquals("Mia在首尔", SqliteStore.INSTANCE.getThisUser(login).username);
		// A new MainActivity reads the stored user, so its Mine tab must show the name that the
		// login saved.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.mine).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Mia在首尔", ((TextView) main.findViewById(R.id.my_name)).getText().toString());
	}
}
