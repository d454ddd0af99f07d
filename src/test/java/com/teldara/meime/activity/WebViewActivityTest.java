/*
 * Exercises WebViewActivity, which loads the page named by the url extra and has a more menu, an
 * apply button for active pages and ask buttons otherwise. open builds the screen from the url,
 * active and picurl extras. menu clicks the more button and finds an item in the popup Robolectric
 * recorded as the latest. The first test checks loading, that collecting asks for login until a
 * user is logged in, that a collect stores the page and picture urls, and that sharing sends an
 * ACTION_SEND intent. The second test checks the apply and ask buttons and how the page's
 * WebViewClient handles custom schemes, tel links and plain links.
 */
package com.teldara.meime.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.teldara.meime.AppHarness;
import com.teldara.meime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	private static WebViewActivity open(String url, boolean active) {
		Intent intent = new Intent().putExtra("url", url).putExtra("active", active)
				.putExtra("picurl", AppHarness.SERVER.baseUrl() + "/files/item-3a.png");
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	private static View menu(WebViewActivity a, int item) {
		a.findViewById(R.id.webView_more_btn).performClick();
		// The item is looked up in the latest popup, so this lookup must follow the click that
		// shows it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item);
	}

	@Test
	public void loadsTheUrlCollectsAfterLoginAndShares() throws Exception {
		final String url = AppHarness.SERVER.baseUrl() + "/show/item/3";
		WebViewActivity a = open(url, false);
		assertEquals(url, shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadedUrl());

		menu(a, R.id.webview_more_collect).performClick();
		// While logged out, collecting opens the login screen instead of sending.
		assertEquals(LoginMobileActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		AppHarness.login("13800000003");
		menu(a, R.id.webview_more_collect).performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Any favor whose page url and picture path both match proves that the collect reached the
		// server.
		boolean kept = false;
		for (Object f : AppHarness.ask("/meime/favor/list.json", "3", "count", "100").getJSONArray("favor_list")) {
			kept |= url.equals(((JSONObject) f).getString("show_url"))
					&& ((JSONObject) f).getString("image_url").endsWith("/files/item-3a.png");
		}
		assertTrue(kept);

		menu(a, R.id.webview_more_share).performClick();
		// Sharing starts a chooser, and the ACTION_SEND intent travels inside it as EXTRA_INTENT.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));
	}

	@Test
	public void applyAskAndTheLinksThePageFollows() throws Exception {
		String url = AppHarness.SERVER.baseUrl() + "/show/item/14";
		WebViewActivity active = open(url, true);
		// With active set to true the ask bar is hidden, and the apply button opens
		// ApplyActiveActivity with the same url.
		assertEquals(View.GONE, active.findViewById(R.id.ll_webview_ask).getVisibility());
		active.findViewById(R.id.rl_webview_applay_active).performClick();
		Intent apply = shadowOf(active).getNextStartedActivity();
		assertEquals(ApplyActiveActivity.class.getName(), apply.getComponent().getClassName());
		assertEquals(url, apply.getStringExtra("url"));

		WebViewActivity a = open(url, false);
		// With active set to false it is the other way round: there is no apply button and the ask
		// buttons work.
		assertEquals(View.GONE, a.findViewById(R.id.rl_webview_applay_active).getVisibility());
		a.findViewById(R.id.tv_ask_telephone).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		a.findViewById(R.id.tv_ask_internet).performClick();
		// The online ask button writes one log line under the MCClient tag, and this count is how
		// the test sees that it was used.
		assertEquals(1, ShadowLog.getLogsForTag("MCClient").size());

		WebView web = (WebView) a.findViewById(R.id.webView1);
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "meime://apply?title=热玛吉"));
		apply = shadowOf(a).getNextStartedActivity();
		assertEquals(ApplyActiveActivity.class.getName(), apply.getComponent().getClassName());
		assertEquals(url, apply.getStringExtra("url"));
		client.shouldOverrideUrlLoading(web, "meime://meiqia?title=咨询");
		assertEquals(2, ShadowLog.getLogsForTag("MCClient").size());
		// A tel link in the page is not dialled as written, and the call still goes to the number
		// checked above.
		client.shouldOverrideUrlLoading(web, "tel:01012345678");
		assertEquals("tel:4000000000", shadowOf(a).getNextStartedActivity().getDataString());
		String next = AppHarness.SERVER.baseUrl() + "/show/item/9";
		// An ordinary link is loaded in the same WebView.
		client.shouldOverrideUrlLoading(web, next);
		assertEquals(next, shadowOf(web).getLastLoadedUrl());
		// A key other than back leaves the screen open.
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(a.isFinishing());
	}
}
