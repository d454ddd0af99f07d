/*
 * Drives CommentActivity for a status created directly on the server. The logged-in user is uid 4,
 * as the deletable status("4", ...) shows. Each test builds its status with status() and opens the
 * screen with open(), which waits for the single header row. It then waits on row counts rather
 * than fixed sleeps, since every load and post answers asynchronously. Results are checked both on
 * screen and through ask(), so a test passes only when the server agrees. Covers pages of ten,
 * failed and new comments, replies, likes, an offline start and the author-only menu.
 */
package com.teldara.meime.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.teldara.meime.AppHarness;
import com.teldara.meime.R;
import com.teldara.meime.domain.Circle;
import com.teldara.meime.domain.Comment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		AppHarness.login("13800000004");
	}

	/** A new status of the user, with count comments from users 1 to 3: text and their number. */
	private static long status(String uid, int count, String text) throws Exception {
		// The author is chosen by the uid header. Comments go round-robin to uids 1, 2, 3 with
		// texts text+0, text+1 and so on; with count 11, uid 1 writes comments 0, 3, 6 and 9.
		long id = AppHarness.ask("/meime/status/new.json", uid, "text", "评论页测试的动态").getLongValue("status_id");
		for (int i = 0; i < count; i++) {
			AppHarness.ask("/meime/status/comment_new.json", "" + (1 + i % 3), "status_id", "" + id, "text", text + i);
		}
		return id;
	}

	/** Opens the status as HomePageFragment does: only status_id and roster_name. */
	private static CommentActivity open(long statusId) throws Exception {
		// Only these two fields are set, so the screen has to fetch the rest of the status itself;
		// the wait below holds until the top list has that one row.
		Circle circle = new Circle();
		circle.status_id = statusId;
		circle.roster_name = "楼主";
		final CommentActivity a = Robolectric.buildActivity(CommentActivity.class,
				new Intent().putExtra("circle", circle)).setup().get();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView top = (ListView) a.findViewById(R.id.comment_singlelist);
				return top.getAdapter() != null && top.getAdapter().getCount() == 1;
			}
		});
		return a;
	}

	/**
	 * The list must already have an adapter: open() waits only for the top list, so a null adapter
	 * here throws inside the condition and fails the test at once.
	 */
	private static void waitRows(final ListView list, final int rows) throws Exception {
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == rows;
			}
		});
	}

	private static void send(CommentActivity a, String text) {
		((EditText) a.findViewById(R.id.comment_input)).setText(text);
		a.findViewById(R.id.chat_footer_sendtext).performClick();
	}

	@Test
	public void statusCommentsMoreNewReplyAndLike() throws Exception {
		// Eleven comments against a page of ten: the first page shows 10 rows and the more link
		// stays visible.
		long sid = status("5", 11, "c");
		CommentActivity a = open(sid);
		ListView cmts = (ListView) a.findViewById(R.id.comment_cmt_list);
		waitRows(cmts, 10);
		// The author's name comes from the server's status, not from the roster_name put in the
		// intent.
		assertEquals("美么小编", ((TextView) a.findViewById(R.id.act_comment_louzhu_name)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_comment_more).getVisibility());

		a.findViewById(R.id.tv_comment_more).performClick();
		waitRows(cmts, 11);
		// Rows run newest first, so the fetched second page adds the oldest comment, c0, at index
		// 10.
		assertEquals("c0", ((Comment) cmts.getAdapter().getItem(10)).comment);
		assertEquals(View.GONE, a.findViewById(R.id.tv_comment_more).getVisibility());

		// The backend refuses an empty comment: no row, no count.
		send(a, "");
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("出错了", ShadowToast.getTextOfLatestToast());
		// The result intent carries the comment count back to the caller; a failed post must leave
		// it at 11.
		assertEquals(11, cmts.getAdapter().getCount());
		assertEquals(11, shadowOf(a).getResultIntent().getBundleExtra("bundle").getInt("count"));

		send(a, "新评论");
		waitRows(cmts, 12);
		// A posted comment goes to the top; the count label and the server's comment_count must
		// both reach 12.
		assertEquals("新评论", ((Comment) cmts.getAdapter().getItem(0)).comment);
		assertEquals("12", ((TextView) a.findViewById(R.id.circle_cell_comment_count_tv)).getText().toString());
		assertEquals(12, AppHarness.ask("/meime/status/show.json", "4", "status_id", "" + sid).getIntValue("comment_count"));

		// A reply goes to the author of the comment tapped: row 2 is "c9" from user 1.
		cmts.performItemClick(null, 2, 2);
		assertEquals("匿名回复[小美酱]:", ((EditText) a.findViewById(R.id.comment_input)).getHint().toString());
		send(a, "回复");
		waitRows(cmts, 13);
		// count 1 asks only for the newest comment, which must be the reply, addressed to uid 1.
		JSONObject newest = AppHarness.ask("/meime/status/comment_list.json", "4", "status_id", "" + sid, "count", "1")
				.getJSONArray("comment_list").getJSONObject(0);
		assertEquals("回复", newest.getString("comment"));
		assertEquals(1, newest.getLongValue("to_uid"));

		// Liking the comment of row 1 ("新评论"), then taking the like back.
		shadowOf(a.getMainLooper()).idle();
		View like = cmts.getChildAt(1).findViewById(R.id.comment_cell_like_ll);
		like.performClick();
		// The on-screen count changes at once on the tap; the server is then polled until it
		// agrees.
		assertEquals("1", ((TextView) cmts.getChildAt(1).findViewById(R.id.comment_cell_like_count_tv)).getText().toString());
		// Compared as a string because likeOf reads comment_id with getString.
		final String cid = "" + ((Comment) cmts.getAdapter().getItem(1)).comment_id;
		final long sidF = sid;
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return likeOf(sidF, cid) == 1;
			}
		});
		// A second tap on the same view takes the like back, and the server must return to 0.
		like.performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return likeOf(sidF, cid) == 0;
			}
		});
	}

	/** Comments whose texts wrap: every loaded row is laid out, the one 查看更多 fetched too. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wrappingCommentsAreAllLaidOut() throws Exception {
		// Long text with the native graphics mode makes the row text really wrap, so measured
		// heights differ from one line.
		CommentActivity a = open(status("5", 11, "术后第三天还在肿，医生说一周以后会慢慢消下去，大家不要着急，多冰敷多休息，第"));
		ListView cmts = (ListView) a.findViewById(R.id.comment_cmt_list);
		waitRows(cmts, 10);
		a.findViewById(R.id.tv_comment_more).performClick();
		waitRows(cmts, 11);
		shadowOf(a.getMainLooper()).idle();
		assertTrue(((TextView) cmts.getChildAt(0).findViewById(R.id.comment_cell_comment)).getLineCount() > 1);
		// getChildCount counts rows actually laid out, not adapter items, so 11 means no loaded
		// row was left out.
		assertEquals(11, cmts.getChildCount());
	}

	/** Exactly ten comments: 查看更多 brings an empty page, and the ten stay shown. */
	@Test
	public void tenCommentsStayAfterAnEmptyMorePage() throws Exception {
		// Ten comments fill exactly one page, so the request behind the more link returns an empty
		// page.
		final CommentActivity a = open(status("5", 10, "c"));
		ListView cmts = (ListView) a.findViewById(R.id.comment_cmt_list);
		waitRows(cmts, 10);
		a.findViewById(R.id.tv_comment_more).performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.tv_comment_more).getVisibility() == View.GONE;
			}
		});
		// The empty page must hide only the more link, leaving the list and its ten rows as they
		// were.
		assertEquals(View.VISIBLE, cmts.getVisibility());
		assertEquals(10, cmts.getAdapter().getCount());
	}

	/** Offline at the start, so no page of comments loaded; a comment posted once online is shown. */
	@Test
	public void commentPostedWhenNoPageLoaded() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the network can be put back once the screen has opened without one.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		CommentActivity a = open(status("5", 0, "c"));
		shadowOf(cm).setActiveNetworkInfo(online);
		send(a, "新评论");
		// One row must appear although no page was ever loaded, so posting has to create the
		// list's data when none exists.
		waitRows((ListView) a.findViewById(R.id.comment_cmt_list), 1);
	}

	/**
	 * Reads up to 50 comments as uid 4 and returns is_liked for the given id. It returns -1 when
	 * the id is not found, which matches neither 0 nor 1, so waitFor keeps polling.
	 */
	private static int likeOf(long sid, String cid) throws Exception {
		for (Object o : AppHarness.ask("/meime/status/comment_list.json", "4", "status_id", "" + sid, "count", "50")
				.getJSONArray("comment_list")) {
			if (cid.equals(((JSONObject) o).getString("comment_id"))) {
				return ((JSONObject) o).getIntValue("is_liked");
			}
		}
		return -1;
	}

	@Test
	public void moreMenuReportShareAndDeleteForTheAuthorOnly() throws Exception {
		// A status by uid 5 with no comments; the placeholder shows once the empty list is known,
		// and only then is the menu opened.
		final CommentActivity other = open(status("5", 0, "c"));
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return other.findViewById(R.id.nocomment_sofa).getVisibility() == View.VISIBLE;
			}
		});
		other.findViewById(R.id.comment_more).performClick();
		// The menu is a popup window, so it is found through the application's shadow rather than
		// among the activity's views.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.GONE, menu.findViewById(R.id.comment_more_del).getVisibility());

		menu.findViewById(R.id.comment_more_report).performClick();
		Intent report = shadowOf(other).getNextStartedActivity();
		assertEquals(SuggestionFeedBackActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("美么小编", report.getStringExtra("name"));
		assertEquals(10000, report.getIntExtra("type", 0));

		menu.findViewById(R.id.comment_more_share).performClick();
		Intent share = shadowOf(other).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("评论页测试的动态"));

		// A status by uid 4, the logged-in user; only for this one must the delete entry be
		// visible.
		final long mine = status("4", 1, "c");
		final CommentActivity own = open(mine);
		own.findViewById(R.id.comment_more).performClick();
		View del = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.comment_more_del);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return own.isFinishing();
			}
		});
		assertEquals("动态不存在", AppHarness.ask("/meime/status/show.json", "4", "status_id", "" + mine).getString("error_msg"));
	}
}
