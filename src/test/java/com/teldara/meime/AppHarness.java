/*
 * Holds what every Robolectric test shares, in the order tests use it: reset() in @Before,
 * optionally login(), then actions awaited by waitFor() and checked against the server with ask().
 * The server is created once when the class initialises and keeps its data across tests in the
 * same sandbox. reset() clears the canned fault and the static state the app keeps between
 * activities, reaching SqliteStore's private helper by reflection. waitFor() is the only pacing:
 * it advances looper time and yields real time so network threads can answer.
 */
package com.teldara.meime;

import android.app.Activity;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.teldara.meime.activity.LoginMobileActivity;
import com.teldara.meime.backend.MeimeServer;
import com.teldara.meime.domain.PublishInfo;
import com.teldara.meime.utils.ErrorTipsManager;
import com.teldara.meime.utils.sqlite.SqliteStore;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the backend stand-in, started once per Robolectric sandbox with
 * RequestURL's setting pointed at it; a fresh start of the app's own static state for each test;
 * waiting for answers that Volley delivers to the main looper; a login through the login screen.
 */
public final class AppHarness {

	/**
	 * Static initialisation runs once per sandbox class loader, so tests there share this server
	 * and all it stores. Tests therefore count stored entries before acting instead of expecting
	 * an empty server.
	 */
	public static final MeimeServer SERVER = startServer();

	private static MeimeServer startServer() {
		try {
			MeimeServer server = MeimeServer.start(0);
			System.setProperty("meime.url", server.baseUrl());
			return server;
		} catch (Exception e) {
			// Rethrown unchecked so the failure surfaces as an initialisation error of AppHarness,
			// failing every test that touches it.
			throw new IllegalStateException(e);
		}
	}

	/** For @Before: Robolectric gives each test a new app, so the database and draft start anew. */
	public static void reset() throws Exception {
		// A test in another sandbox (its own @GraphicsMode) starts its own stand-in and points the
		// setting there; this sandbox's RequestURL, read later, must find its own.
		System.setProperty("meime.url", SERVER.baseUrl());
		// Status 0 with no body clears any canned answer an earlier test set with fault().
		SERVER.fault(0, null);
		// The field is private, so it is reached by reflection. The previous test's helper is
		// closed before the field is cleared, so its database connection does not stay open.
		Field helper = SqliteStore.class.getDeclaredField("helper");
		helper.setAccessible(true);
		if (helper.get(SqliteStore.INSTANCE) != null) {
			((SQLiteOpenHelper) helper.get(SqliteStore.INSTANCE)).close();
		}
		helper.set(SqliteStore.INSTANCE, null);
		// These statics outlive the application object Robolectric replaces for each test, so they
		// are cleared by hand.
		PublishInfo.instance = null;
		ErrorTipsManager.errorMsgDict.clear();
	}

	/** Runs the main looper, its clock moving on, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Runs up to 300 rounds of 100 ms looper time plus 20 ms real sleep, about 30 s simulated
		// and at least 6 s real, before failing. The condition is checked only after an idle, so
		// even a condition already true costs one round.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached");
	}

	/** Logs in with the phone through LoginMobileActivity, as a user does. */
	public static void login(final String phone) throws Exception {
		// setup() runs create, start and resume, so the views are inflated and clickable.
		final Activity login = Robolectric.buildActivity(LoginMobileActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_mobile)).setText(phone);
		login.findViewById(R.id.btn_getcode).performClick();
		// The code request is answered asynchronously; the server records the code it issued for
		// the phone, and the test reads it back and types it in.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SERVER.captchaFor(phone) != null;
			}
		});
		((EditText) login.findViewById(R.id.et_code)).setText(SERVER.captchaFor(phone));
		login.findViewById(R.id.btn_sure).performClick();
		// The login screen finishes itself once the server accepts the code, which is the signal
		// that login is complete.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}

	/** Asks the backend directly, as the given user, what it now holds. */
	public static JSONObject ask(String path, String uid, String... fields) throws Exception {
		// fields are name, value pairs, and the i + 1 bound drops an odd trailing name. Example:
		// "text", "a b" becomes text=a+b, since URLEncoder turns spaces into plus signs.
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			form.append(form.length() > 0 ? "&" : "").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		// The user is chosen by the uid header alone, so a test can ask as any user, not only the
		// one logged in.
		c.setRequestProperty("uid", uid);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		// getInputStream throws on an HTTP error status, so an error answer fails the calling test
		// rather than returning a body.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at the end; the loop also stops on 0, which read returns only for a
		// zero-length buffer.
		for (int n; (n = in.read(buf)) > 0; ) {
			body.write(buf, 0, n);
		}
		return JSON.parseObject(body.toString("UTF-8"));
	}
}
