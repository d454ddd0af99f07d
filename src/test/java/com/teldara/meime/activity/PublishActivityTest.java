/*
 * Tests writing and publishing a circle post. The main test writes four small PNGs into an album
 * folder, takes a hot tag from the tag dialog, and adds and then removes a typed tag. It picks all
 * four pictures in ImgFileListActivity, removes three across the post screen and PhotoActivity,
 * publishes, and reads the newest post back from the server to compare its text, tags and picture
 * bytes. Robolectric does not start activities by itself, so each screen is built from the intent
 * that the previous screen started. PublishInfo keeps the chosen tags and picture paths across
 * these screens.
 */
package com.teldara.meime.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.teldara.meime.AppHarness;
import com.teldara.meime.MainApp;
import com.teldara.meime.R;
import com.teldara.meime.domain.PublishInfo;
import com.teldara.meime.selectimgs.ImgFileListActivity;
import com.teldara.meime.utils.sqlite.StaticStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a post: text rule, tags from the tag dialog, pictures from the album picker, the post in the circle. */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {

	/**
	 * Long enough to pass the minimum-length rule that is tested below.
	 */
	private static final String TEXT = "今天去复查，医生说恢复得很好，附上三张照片给姐妹们参考～";

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@Test
	public void publishWithTagsAndPictures() throws Exception {
		AppHarness.login("13900000806");
		String uid = StaticStore.getWejoyUid(MainApp.getContext());
		// The picker must find this folder as the only one holding images.
		File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Meime");
		folder.mkdirs();
		for (int i = 0; i < 4; i++) {
			// Sizes from 2 to 5 pixels make the bytes of each file differ, so the uploaded picture
			// can be matched to one path.
			ImageIO.write(new BufferedImage(2 + i, 2 + i, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "p" + i + ".png"));
		}
		// The server's first hot query, which the dialog is expected to offer as its first tag.
		String hotTag = AppHarness.ask("/meime/status/search_hot_querys.json", uid).getJSONArray("hot_querys").getString(0);

		Activity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
		// a hot tag offered by the server becomes a tag; another one is added and removed
		Dialog dialog = openTagsDialog(publish);
		TextView offered = (TextView) ((ViewGroup) dialog.findViewById(R.id.ll_dialog_tag_tags1)).getChildAt(0);
		offered.performClick();
		dialog.findViewById(R.id.dialog_tags_ok).performClick();
		// Reopened so that a typed tag is added on its own.
		dialog = openTagsDialog(publish);
		((EditText) dialog.findViewById(R.id.dialog_tags_input)).setText("不要了");
		dialog.findViewById(R.id.dialog_tags_ok).performClick();
		ViewGroup tags = (ViewGroup) publish.findViewById(R.id.publish_tags_ll);
		// Two tags are shown, the hot tag and the typed one.
		assertEquals(2, tags.getChildCount());
		tags.getChildAt(1).performClick();
		// Clicking a tag asks whether to remove it, and confirming hides its view while only the
		// hot tag stays in PublishInfo.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, tags.getChildAt(1).getVisibility());
		assertEquals(Arrays.asList(hotTag), PublishInfo.getInstance().getTags());

		// four pictures from the album picker
		((EditText) publish.findViewById(R.id.publish_show_text)).setText(TEXT);
		// The add-image button opens a popup, and the photo entry of that popup starts the album
		// picker.
		publish.findViewById(R.id.act_publish_add_image).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		Activity picker = Robolectric.buildActivity(ImgFileListActivity.class,
				shadowOf(publish).getNextStartedActivity()).setup().get();
		ListView folders = (ListView) picker.findViewById(R.id.listView1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, folders.getCount());
		assertEquals("Meime", ((TextView) folders.getChildAt(0).findViewById(R.id.filename_textview)).getText().toString());
		// Opening the folder shows its pictures in the grid, and all four are selected.
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		AdapterView<?> grid = (AdapterView<?>) picker.findViewById(R.id.gridView1);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 4; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
		}
		picker.findViewById(R.id.photogrally_ok).performClick();
		// Confirming in the picker starts the post screen again, and the text typed earlier must
		// carry over into the new instance.
		publish = Robolectric.buildActivity(PublishActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
		ViewGroup images = (ViewGroup) publish.findViewById(R.id.selected_image_layout);
		assertEquals(4, images.getChildCount());
		assertEquals(TEXT, ((EditText) publish.findViewById(R.id.publish_show_text)).getText().toString());

		// the first and the last removed by long presses, the last one left removed in the photo screen
		List<String> chosen = new ArrayList<String>(PublishInfo.getInstance().getPathlist());
		// chosen keeps the four paths from before any removal, so the later checks can compare
		// against them.
		assertEquals(4, chosen.size());
		images.getChildAt(0).performLongClick();
		// After index 0 goes, the views shift and index 2 is the last picture, which leaves paths
		// 1 and 2 of chosen.
		images.getChildAt(2).performLongClick();
		assertEquals(chosen.subList(1, 3), PublishInfo.getInstance().getPathlist());
		// Clicking the second remaining picture opens PhotoActivity at index 1.
		images.getChildAt(1).performClick();
		Intent shown = shadowOf(publish).getNextStartedActivity();
		assertEquals(1, shown.getIntExtra("ID", -1));
		Activity photo = Robolectric.buildActivity(PhotoActivity.class, shown).setup().get();
		photo.findViewById(R.id.photo_bt_del).performClick();
		// Deleting there and confirming leaves only chosen path 1 on the post screen built from
		// PhotoActivity's intent.
		photo.findViewById(R.id.photo_bt_enter).performClick();
		final Activity last = Robolectric.buildActivity(PublishActivity.class, shadowOf(photo).getNextStartedActivity()).setup().get();
		assertEquals(1, ((ViewGroup) last.findViewById(R.id.selected_image_layout)).getChildCount());
		// The tag chosen earlier is still shown on this new post screen.
		assertEquals(1, ((ViewGroup) last.findViewById(R.id.publish_tags_ll)).getChildCount());

		last.findViewById(R.id.publish_publish).performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return last.isFinishing();
			}
		});
		Intent home = shadowOf(last).getNextStartedActivity();
		// The screen started after publishing must be declared singleTask.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, last.getPackageManager().getActivityInfo(home.getComponent(), 0).launchMode);
		// Reads the newest public post, cursor 0 and count 1, to check what was stored.
		JSONObject post = AppHarness.ask("/meime/status/public_timeline.json", uid, "cursor", "0", "count", "1")
				.getJSONArray("status_list").getJSONObject(0);
		assertEquals(Long.parseLong(uid), post.getLongValue("user_id"));
		assertEquals(TEXT, post.getString("text"));
		assertEquals(Arrays.asList(hotTag), post.getJSONArray("tags"));
		JSONArray urls = post.getJSONArray("picurls");
		assertEquals(1, urls.size());
		// The single stored picture must match, byte for byte, the file left selected, fetched
		// from the URL the server gave.
		assertArrayEquals(Files.readAllBytes(new File(chosen.get(1)).toPath()), fetch(urls.getString(0)));
	}

	@Test
	public void shortTextAndBadTagsAreRefused() throws Exception {
		Activity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
		((EditText) publish.findViewById(R.id.publish_show_text)).setText("十四个字十四个字十四个字十四");
		// The text has fourteen characters, one short of the 15 minimum, and the refusal appears
		// as the first child of ll_act_publish.
		publish.findViewById(R.id.publish_publish).performClick();
		ViewGroup shown = (ViewGroup) publish.findViewById(R.id.ll_act_publish);
		assertEquals("抱歉亲，至少输入15字才能发表帖子", ((TextView) shown.getChildAt(0)).getText().toString());

		Dialog dialog = openTagsDialog(publish);
		// OK with an empty input is refused.
		dialog.findViewById(R.id.dialog_tags_ok).performClick();
		assertEquals("标签不能为空亲", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.dialog_tags_input)).setText("十一个字的标签太长了吧");
		// Eleven characters exceed the 10-character limit.
		dialog.findViewById(R.id.dialog_tags_ok).performClick();
		assertEquals("标签长度不能超过10个字", ShadowToast.getTextOfLatestToast());
		// A refused tag leaves the dialog open and PublishInfo without tags.
		assertTrue(dialog.isShowing());
		assertTrue(PublishInfo.getInstance().getTags().isEmpty());
		assertFalse(publish.isFinishing());
	}

	/** Text typed after the picture menu stays over a pause; a cancelled photo adds no picture. */
	@Test
	public void textStaysOverPauseAndCancelledPhotoAddsNothing() throws Exception {
		ActivityController<PublishActivity> controller = Robolectric.buildActivity(PublishActivity.class).setup();
		PublishActivity publish = controller.get();
		EditText text = (EditText) publish.findViewById(R.id.publish_show_text);
		text.setText("先写一半");
		publish.findViewById(R.id.act_publish_add_image).performClick();
		text.setText(TEXT);
		// The picture menu was opened before this stop and restart, and the text typed after the
		// menu opened must survive it.
		controller.pause().stop().restart().start().resume();
		assertEquals(TEXT, text.getText().toString());

		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();
		// The camera intent carries the output Uri, and the content resolver is set to answer a
		// query on it with the path of a file that does not exist.
		Intent camera = shadowOf(publish).getNextStartedActivity();
		// the row the camera was given, with the path of the picture it never wrote
		shadowOf(publish.getContentResolver()).setCursor((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new BaseCursor() {
			// A minimal cursor: every column is index 0, a first row always exists, and every
			// string is the missing file's path.
			public int getColumnIndexOrThrow(String column) { return 0; }
			public boolean moveToFirst() { return true; }
			public String getString(int column) { return new File(Environment.getExternalStorageDirectory(), "DCIM/none.jpg").getPath(); }
		});
		// A cancelled result must add no picture even though the resolver would return a path.
		shadowOf(publish).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertTrue(PublishInfo.getInstance().getPathlist().isEmpty());
		assertEquals(0, ((ViewGroup) publish.findViewById(R.id.selected_image_layout)).getChildCount());
	}

	/** Opens the tag dialog and waits for the hot tags it offers. */
	private static Dialog openTagsDialog(Activity publish) throws Exception {
		// Idles so that the dialog is shown before it is fetched as the latest dialog.
		publish.findViewById(R.id.publish_select_tags).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// Hot tags arrive from the server after the dialog opens, so the wait ends once the first
		// tag view exists.
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) dialog.findViewById(R.id.ll_dialog_tag_tags1)).getChildCount() > 0;
			}
		});
		return dialog;
	}

	private static byte[] fetch(String url) throws Exception {
		// Reads the whole body, and the stream is closed in finally even if the read fails.
		InputStream in = new URL(url).openStream();
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}
