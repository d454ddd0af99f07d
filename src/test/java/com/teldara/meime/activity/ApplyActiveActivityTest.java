/*
 * Checks ApplyActiveActivity's form in three steps against the shared server. First, an empty
 * submit is refused on screen with a tip and nothing is sent. Second, a canned unreadable answer
 * closes the loading dialog with an error toast. Third, a normal submit finishes the screen and
 * stores one "apply" entry whose text joins the name, the message and the url from the intent.
 */
package com.teldara.meime.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.teldara.meime.AppHarness;
import com.teldara.meime.R;
import com.teldara.meime.utils.ErrorTipsManager;
import com.teldara.meime.utils.sqlite.StaticStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ApplyActiveActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/**
	 * Both fields empty is refused; an answer that can't be read closes the dialog and says so; an
	 * application reaches the server with the activity's url.
	 */
	@Test
	public void apply() throws Exception {
		AppHarness.login("13900001601");
		String uid = StaticStore.getWejoyUid(RuntimeEnvironment.getApplication());
		String url = AppHarness.SERVER.baseUrl() + "/show/item/3";
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ApplyActiveActivity.class).putExtra("url", url);
		final ApplyActiveActivity apply = Robolectric.buildActivity(ApplyActiveActivity.class, open).setup().get();
		// Counted before acting because the shared server keeps "apply" entries from other tests
		// in the same sandbox.
		int before = AppHarness.SERVER.kept("apply").size();
		apply.findViewById(R.id.tv_commit).performClick();
		// The refusal runs on the main thread; draining the looper lets its tip be appended, so it
		// is read from the container's last child.
		ShadowLooper.idleMainLooper();
		ViewGroup shown = (ViewGroup) apply.findViewById(R.id.suggestion_show);
		assertEquals("小美希望您提交完整信息", ((TextView) shown.getChildAt(shown.getChildCount() - 1)).getText().toString());
		assertFalse(apply.isFinishing());
		assertEquals(before, AppHarness.SERVER.kept("apply").size());

		((EditText) apply.findViewById(R.id.et_name)).setText("小雨 13900001601");
		((EditText) apply.findViewById(R.id.et_suggestion)).setText("想参加五月首尔团");
		// A 200 answer with an empty JSON object is served from now on; the screen must take it as
		// a failure, showing the error toast and closing its dialog.
		AppHarness.SERVER.fault(200, "{}");
		apply.findViewById(R.id.tv_commit).performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "小美思密达去了，请稍后再试".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Normal answers return, and the error-tip dictionary is cleared so the failure just shown
		// leaves nothing behind for the next submit.
		AppHarness.SERVER.fault(0, null);
		ErrorTipsManager.errorMsgDict.clear();
		apply.findViewById(R.id.tv_commit).performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return apply.isFinishing();
			}
		});
		assertEquals("提交成功，小美会尽快处理，么么哒", ShadowToast.getTextOfLatestToast());
		List<JSONObject> kept = AppHarness.SERVER.kept("apply");
		assertEquals(before + 1, kept.size());
		JSONObject sent = kept.get(kept.size() - 1);
		// The stored text is built in a fixed order: name, full-width colon, dashes, message,
		// CRLF, dashes, then the url passed in the intent.
		assertEquals("小雨 13900001601：---想参加五月首尔团\r\n-----" + url, sent.getString("text"));
		assertEquals(uid, sent.getString("uid"));
	}
}
