/*
 * Drives the feedback screen under Robolectric against the harness server and checks each outcome
 * of the commit button. An empty text is refused on the screen. An answer the screen cannot read
 * shows the failure toast and closes the progress dialog. A good send stores one report record.
 * The send helper types the text, clicks commit, waits for the screen to finish and returns the
 * newest record the server kept under report, so the test can check its fields. Feedback and a
 * report use the same activity, and the intent's type and name extras pick the report form.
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
public class SuggestionFeedBackActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/** Sends the text; the server keeps it with the user and its kind. */
	private static JSONObject send(final SuggestionFeedBackActivity screen, String text) throws Exception {
		// Counting before the click lets the check below prove that this send added exactly one
		// record, whatever earlier steps stored.
		int before = AppHarness.SERVER.kept("report").size();
		((EditText) screen.findViewById(R.id.et_suggestion)).setText(text);
		screen.findViewById(R.id.tv_commit).performClick();
		// The request completes asynchronously, so the test polls until the screen finishes, which
		// this test expects only after a successful answer.
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals("提交成功，小美会尽快处理，么么哒", ShadowToast.getTextOfLatestToast());
		List<JSONObject> kept = AppHarness.SERVER.kept("report");
		assertEquals(before + 1, kept.size());
		// The last record is the one this send added, since the count grew by one.
		return kept.get(kept.size() - 1);
	}

	/**
	 * Empty feedback is refused, an answer that can't be read closes the dialog and says so;
	 * feedback and a report on a named user's content reach the server.
	 */
	@Test
	public void feedbackAndReport() throws Exception {
		AppHarness.login("13900001401");
		String uid = StaticStore.getWejoyUid(RuntimeEnvironment.getApplication());
		SuggestionFeedBackActivity feedback = Robolectric.buildActivity(SuggestionFeedBackActivity.class).setup().get();
		// Kept so the test can show that the refused send adds nothing on the server.
		int before = AppHarness.SERVER.kept("report").size();
		feedback.findViewById(R.id.tv_commit).performClick();
		// Runs pending main-thread work so the refusal message is in the suggestion_show list
		// before it is read.
		ShadowLooper.idleMainLooper();
		ViewGroup shown = (ViewGroup) feedback.findViewById(R.id.suggestion_show);
		// The refusal appears as the last child of the shown list, and the screen stays open.
		assertEquals("小美希望能得到更好的建议", ((TextView) shown.getChildAt(shown.getChildCount() - 1)).getText().toString());
		assertFalse(feedback.isFinishing());
		assertEquals(before, AppHarness.SERVER.kept("report").size());
		// The server now answers status 200 with an empty object, which the screen must treat as a
		// failure and not as a success.
		AppHarness.SERVER.fault(200, "{}");
		((EditText) feedback.findViewById(R.id.et_suggestion)).setText("希望多一些首尔的医院介绍");
		feedback.findViewById(R.id.tv_commit).performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "小美思密达去了，请稍后再试".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The progress dialog must be dismissed on the failure path too, not only after a success.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Clears the fault so the later sends reach the server normally.
		AppHarness.SERVER.fault(0, null);
		// Empties the static errorMsgDict so the next send starts with no entries left by the
		// failed one.
		ErrorTipsManager.errorMsgDict.clear();
		JSONObject kept = send(feedback, "希望多一些首尔的医院介绍");
		assertEquals("希望多一些首尔的医院介绍", kept.getString("info"));
		// Plain feedback is stored as type 0 under the logged-in user's uid.
		assertEquals("0", kept.getString("type"));
		assertEquals(uid, kept.getString("uid"));

		ErrorTipsManager.errorMsgDict.clear();
		// A type extra of 10000 and a name extra open the same activity as a report, and the title
		// then quotes the name.
		Intent report = new Intent(RuntimeEnvironment.getApplication(), SuggestionFeedBackActivity.class)
				.putExtra("type", 10000).putExtra("name", "鹿鹿");
		SuggestionFeedBackActivity reportScreen = Robolectric.buildActivity(SuggestionFeedBackActivity.class, report).setup().get();
		assertEquals("举报用户:  ”鹿鹿” 的内容", ((TextView) reportScreen.findViewById(R.id.tv_act_suggestion_title)).getText().toString());
		kept = send(reportScreen, "广告内容");
		assertEquals("广告内容", kept.getString("info"));
		// A report is stored as type 1 and carries the reported name.
		assertEquals("1", kept.getString("type"));
		assertEquals("鹿鹿", kept.getString("name"));
	}
}
