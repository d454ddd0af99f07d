/*
 * Tests NoticeService and NoticeStore: how the service gets started, and how notice and push pulls
 * store notices, keep unread counts and since-id cursors, and post notifications. It also checks
 * that the Mine tab badge follows the unread count. The service's private methods are invoked by
 * reflection: pull makes a network pull, and call feeds an answer string straight into processing,
 * so no test waits on the service's timed loop. NoticeStore's paging and unread rows are also
 * checked on their own.
 */
package com.teldara.meime.service.notice;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.teldara.meime.AppHarness;
import com.teldara.meime.R;
import com.teldara.meime.activity.MainActivity;
import com.teldara.meime.activity.WebViewActivity;
import com.teldara.meime.utils.sqlite.SqliteStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeServiceTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/** The app's start and boot start the service; its pulls keep and count the user's notices, notify, and the push opens its page. */
	@Test
	public void bootStartsServiceThatPullsNoticesAndPush() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		AppHarness.login("13800000001");
		JSONArray expected = AppHarness.ask("/meime/notice.json", "1", "since_id", "0").getJSONArray("notices");
		JSONObject push = AppHarness.ask("/meime/push.json", "1", "push_since_id", "0");
		// A one-element array lets the anonymous listener record what it hears; -1 means nothing
		// heard yet.
		final int[] heard = {-1};
		NoticeCenter.getInstance().addListener(new NoticeListener() {
			public void onRecvNotices(int unread) {
				heard[0] = unread;
			}
		});

		// The app's start has already queued one start of NoticeService. That start is read first,
		// so the next read is the boot broadcast's.
		assertEquals(NoticeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is delivered through the main looper, so it is idled before the started
		// service is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NoticeService.class.getName(), started.getComponent().getClassName());

		// The run loop waits 15 s before its first pulls; the test makes the same two pulls at once.
		NoticeService service = Robolectric.buildService(NoticeService.class, started).create().get();
		// Pulls notices now instead of waiting for the run loop.
		pull(service, "pullingNotice");
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return heard[0] >= 0;
			}
		});
		List<Notice> kept = NoticeStore.queryNotice(app, 0, 50, false);
		// Every server notice is stored and counted as unread. The newest, last in the answer,
		// must come first from queryNotice and must be the notification's text.
		assertEquals(expected.size(), kept.size());
		assertEquals(expected.size(), heard[0]);
		assertEquals(expected.size(), NoticeStore.getUnreadCount(app, NoticeStore.NOTICE_UNREAD));
		JSONObject newest = expected.getJSONObject(expected.size() - 1);
		assertEquals(newest.getString("text"), kept.get(0).text);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(newest.getString("text"),
				shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

		pull(service, "pullingPush");
		final JSONObject pushData = push.getJSONObject("pushData");
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pushData.getString("push_text").equals(
						shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
			}
		});
		// The push's max_since_id becomes the stored push cursor.
		assertEquals(push.getLongValue("max_since_id"), NoticeStore.getPushMaxSinceId(app));
		// Sending the notification's PendingIntent starts WebViewActivity. Building that activity
		// checks that its WebView loaded the push's show_url.
		shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
		assertEquals(pushData.getString("show_url"),
				shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	/** Another user's comments count up on the Mine tab after each pull, a new start shows the total, opening the tab clears it. */
	@Test
	public void unreadShowsOnTheMineTabUntilOpened() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppHarness.login("13800000002");
		// Moves the notice cursor to the server's current max, so only comments made below count
		// as new notices.
		NoticeStore.setNoticeMaxSinceId(app, AppHarness.ask("/meime/notice.json", "2", "since_id", "0").getLongValue("max_since_id"));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		final TextView badge = (TextView) main.findViewById(R.id.toggle_btn1);
		assertEquals(View.GONE, badge.getVisibility());
		NoticeService service = Robolectric.buildService(NoticeService.class).create().get();
		for (final String count : new String[] {"1", "2"}) {
			// Each round adds a comment on status 2 as uid 3 and then pulls. The badge must read
			// 1, then 2, so unread adds up across pulls.
			AppHarness.ask("/meime/status/comment_new.json", "3", "status_id", "2", "text", "好看" + count);
			pull(service, "pullingNotice");
			AppHarness.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return badge.isShown() && count.equals(badge.getText().toString());
				}
			});
		}
		Activity again = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// A fresh MainActivity shows the stored total of 2 without another pull.
		assertEquals("2", ((TextView) again.findViewById(R.id.toggle_btn1)).getText().toString());

		main.findViewById(R.id.mine).performClick();
		// Opening Mine hides the badge and sets the stored unread back to 0.
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(0, NoticeStore.getUnreadCount(app, NoticeStore.NOTICE_UNREAD));
	}

	/** Pages run newest first from a cursor (inclusive with avs) up to the limit; unread keeps one row per field. */
	@Test
	public void noticePagingAndUnreadCounts() {
		Application app = RuntimeEnvironment.getApplication();
		// Stores five notices, ids 10, 20, 30, 40 and 50.
		for (long id = 10; id <= 50; id += 10) {
			Notice n = new Notice();
			n.noticeId = id;
			NoticeStore.insertNotice(app, n);
		}
		// Cursor 0 with limit 3 gives 50, 40, 30. From cursor 30, exclusive, it gives 20, 10. From
		// 30 with the last argument true, the cursor row is included, so limit 2 gives 30, 20.
		// Nothing lies older than 10.
		assertEquals(Arrays.asList(50L, 40L, 30L), ids(NoticeStore.queryNotice(app, 0, 3, false)));
		assertEquals(Arrays.asList(20L, 10L), ids(NoticeStore.queryNotice(app, 30, 10, false)));
		assertEquals(Arrays.asList(30L, 20L), ids(NoticeStore.queryNotice(app, 30, 2, true)));
		assertEquals(0, NoticeStore.queryNotice(app, 10, 10, false).size());

		assertEquals(0, NoticeStore.getUnreadCount(app, NoticeStore.NOTICE_UNREAD));
		NoticeStore.setUnreadCount(app, NoticeStore.NOTICE_UNREAD, 3);
		// setUnreadCount replaces rather than adds, so 3 followed by 7 reads back as 7.
		NoticeStore.setUnreadCount(app, NoticeStore.NOTICE_UNREAD, 7);
		NoticeStore.setUnreadCount(app, NoticeStore.NOTICE_HAS_CLEARED, 1);
		assertEquals(7, NoticeStore.getUnreadCount(app, NoticeStore.NOTICE_UNREAD));
		assertEquals(1, NoticeStore.getUnreadCount(app, NoticeStore.NOTICE_HAS_CLEARED));
		Cursor rows = SqliteStore.INSTANCE.getSqliteDb(app).query("meime_unread", null, null, null, null, null, null);
		// meime_unread keeps one row per field, so two fields give two rows however often they are
		// set.
		assertEquals(2, rows.getCount());
		rows.close();
		// Clearing empties both the unread count and the stored notices.
		NoticeStore.clearAllNotices(app);
		assertEquals(0, NoticeStore.getUnreadCount(app, NoticeStore.NOTICE_UNREAD));
		assertEquals(0, NoticeStore.queryNotice(app, 0, 10, false).size());
	}

	/** New notices add to the stored unread; answers without notices or pushData only move their cursors. */
	@Test
	public void answersAddToUnreadAndMoveCursors() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NoticeService service = Robolectric.buildService(NoticeService.class).create().get();
		NoticeStore.setUnreadCount(app, NoticeStore.NOTICE_UNREAD, 3);
		// Starting from 3 unread, two notices make 5, and the cursor takes max_since_id 9. Only
		// one notification remains, showing b. Neither notice has a non-blank title, and the
		// notification gets the fixed title asserted below.
		call(service, "processNotice", "{\"max_since_id\":9,\"notices\":[{\"noticeId\":8,\"text\":\"a\"},"
				+ "{\"noticeId\":9,\"text\":\"b\",\"title\":\" \"}]}");
		assertEquals(5, NoticeStore.getUnreadCount(app, NoticeStore.NOTICE_UNREAD));
		assertEquals(9, NoticeStore.getNoticeMaxSinceId(app));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		assertEquals("天天抽奖汇", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

		// Answers holding only max_since_id move the cursors to 12 and 4, but leave unread at 5,
		// stored notices at 2 and the notification text at b.
		call(service, "processNotice", "{\"max_since_id\":12}");
		call(service, "processPush", "{\"max_since_id\":4}");
		assertEquals(12, NoticeStore.getNoticeMaxSinceId(app));
		assertEquals(4, NoticeStore.getPushMaxSinceId(app));
		assertEquals(5, NoticeStore.getUnreadCount(app, NoticeStore.NOTICE_UNREAD));
		assertEquals(2, NoticeStore.queryNotice(app, 0, 10, false).size());
		assertEquals("b", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	/** An answer without max_since_id, or not JSON at all, is dropped and the cursors stay. */
	@Test
	public void unreadableAnswersAreDropped() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppHarness.login("13800000001");
		NoticeService service = Robolectric.buildService(NoticeService.class).create().get();
		final int[] done = {0};
		// Counts finished requests on the service's queue, since a dropped answer leaves no other
		// visible trace.
		service.mQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
			public void onRequestFinished(Request<Object> request) {
				done[0]++;
			}
		});
		// "{}" has no max_since_id and "not json" cannot be parsed. After all three requests
		// finish, both cursors must still be 0.
		AppHarness.SERVER.fault(200, "{}");
		pull(service, "pullingNotice");
		waitDone(done, 1);
		AppHarness.SERVER.fault(200, "not json");
		pull(service, "pullingNotice");
		pull(service, "pullingPush");
		waitDone(done, 3);
		assertEquals(0, NoticeStore.getNoticeMaxSinceId(app));
		assertEquals(0, NoticeStore.getPushMaxSinceId(app));
	}

	private static void waitDone(final int[] done, final int count) throws Exception {
		// Waits until the finished-request count equals the expected number exactly.
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0] == count;
			}
		});
	}

	private static List<Long> ids(List<Notice> notices) {
		List<Long> ids = new ArrayList<Long>();
		for (Notice n : notices) {
			ids.add(n.noticeId);
		}
		return ids;
	}

	private static void pull(NoticeService service, String name) throws Exception {
		// Looks up a private no-argument method by name and runs it on the service, making the
		// same request as the run loop.
		Method m = NoticeService.class.getDeclaredMethod(name);
		m.setAccessible(true);
		m.invoke(service);
	}

	private static void call(NoticeService service, String name, String answer) throws Exception {
		// Looks up a private method that takes the answer text, so parsing and storing run on a
		// given string without any request.
		Method m = NoticeService.class.getDeclaredMethod(name, String.class);
		m.setAccessible(true);
		m.invoke(service, answer);
	}
}
