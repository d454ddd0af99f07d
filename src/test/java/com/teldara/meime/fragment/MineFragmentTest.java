/*
 * Checks the Mine tab. Logged out, its entries lead to login; logged in, it shows and edits the
 * nickname, changes the picture through a pick-then-crop flow, and opens the user's lists. setUp
 * builds MainActivity fresh and switches to the tab for every test. Started activities are read
 * from the shadow and, where their outcome matters, answered with receiveResult. Docs is a content
 * provider that serves picks with no file path.
 */
package com.teldara.meime.fragment;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.teldara.meime.AppHarness;
import com.teldara.meime.R;
import com.teldara.meime.activity.FixNameActivity;
import com.teldara.meime.activity.LoginMobileActivity;
import com.teldara.meime.activity.MainActivity;
import com.teldara.meime.activity.MyCollectActivity;
import com.teldara.meime.activity.MyJoinActivity;
import com.teldara.meime.activity.MyPublishActivity;
import com.teldara.meime.utils.sqlite.SqliteStore;
import com.teldara.meime.utils.sqlite.StaticStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

	/**
	 * Rebuilt for each test in setUp, already switched to the Mine tab.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.mine).performClick();
		// Idles so the tab's fragment is in place before any view is looked up.
		ShadowLooper.idleMainLooper();
	}

	private String shownName() {
		return ((TextView) main.findViewById(R.id.my_name)).getText().toString();
	}

	private Intent click(int id) {
		// The started intent is taken out of the shadow's queue, so a later call never returns an
		// earlier click's intent.
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Logged out the tab asks for a login; after it shows the user, takes a new nickname and a new picture. */
	@Test
	public void nameAndPicture() throws Exception {
		assertEquals("小美", shownName());
		// Logged out, each of these five entries must lead to LoginMobileActivity.
		for (int id : new int[] { R.id.my_name, R.id.iv_myface, R.id.mypublish, R.id.myjoin, R.id.my_collect }) {
			assertEquals(LoginMobileActivity.class.getName(), click(id).getComponent().getClassName());
		}
		AppHarness.login("13900001101");
		assertEquals("美么1101", shownName());

		Intent fix = click(R.id.my_name);
		assertEquals("美么1101", fix.getStringExtra("name"));
		// The name editor receives the current name as its extra. It is built from the click's
		// intent because Robolectric only records starts.
		FixNameActivity fixName = Robolectric.buildActivity(FixNameActivity.class, fix).setup().get();
		((TextView) fixName.findViewById(R.id.fix_name)).setText("改名小美");
		fixName.findViewById(R.id.right).performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "改名小美".equals(shownName());
			}
		});
		// The new name must be stored for the user as well as shown on the tab.
		assertEquals("改名小美", SqliteStore.INSTANCE.getThisUser(main).username);

		main.findViewById(R.id.iv_myface).performClick();
		// The picture menu is a PopupWindow. The latest one recorded by the application shadow is
		// the menu just opened.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		File picked = new File(main.getCacheDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(picked);
		// A real 300 x 300 JPEG is written to the cache dir, so the album result points at a file
		// with image content.
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop request must act on the very URI that was picked.
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// The crop answers with a 150 x 150 red bitmap in the data extra. The stored profile
		// picture must then become a path containing /files/up-.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String pic = SqliteStore.INSTANCE.getThisUser(main).user_profile_pic;
				return pic.contains("/files/up-");
			}
		});
	}

	/** A picture from a provider that gives no file path, no data column or no row, is cropped through its own URI. */
	@Test
	public void pictureWithoutAFilePath() throws Exception {
		AppHarness.login("13900001103");
		// Registers Docs under the authority docs, so the content URIs below resolve to it.
		Robolectric.setupContentProvider(Docs.class, "docs");
		// One URI yields a row with only a display name; the other yields no row. In both cases
		// the crop must receive the picked URI itself.
		for (String picked : new String[] { "content://docs/no-data-column", "content://docs/no-row" }) {
			main.findViewById(R.id.iv_myface).performClick();
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			menu.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
			Intent album = shadowOf(main).getNextStartedActivityForResult().intent;
			shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
			Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			assertEquals(Uri.parse(picked), crop.getData());
		}
	}

	/** A documents provider: a row with a name only, or no row at all. */
	public static class Docs extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			boolean noRow = uri.getPath().equals("/no-row");
			// For /no-row the cursor has the requested columns and no rows. Otherwise it has only
			// _display_name and one row, so a lookup of a file-path column finds none.
			MatrixCursor cursor = new MatrixCursor(noRow ? columns : new String[] { "_display_name" });
			if (!noRow) {
				cursor.addRow(new Object[] { "picked.jpg" });
			}
			return cursor;
		}

		public String getType(Uri uri) {
			// Gives the same image type for every URI, so every pick reads as a JPEG.
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Writes do nothing: insert returns no URI, and delete and update report zero rows.
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	/** My posts and my participation list what the server holds for the user; favourites open. */
	@Test
	public void myLists() throws Exception {
		AppHarness.login("13900001102");
		String uid = StaticStore.getWejoyUid(main);
		// Adds one status and one comment on it by the same user, straight on the server. Both
		// my-posts and my-participation must then list exactly one row.
		JSONObject status = AppHarness.ask("/meime/status/new.json", uid, "text", "我的第一条", "tags", "[]");
		AppHarness.ask("/meime/status/comment_new.json", uid, "status_id", status.getString("status_id"), "text", "自己评论");
		for (int id : new int[] { R.id.mypublish, R.id.myjoin }) {
			Intent open = click(id);
			Class<? extends Activity> screen = id == R.id.mypublish ? MyPublishActivity.class : MyJoinActivity.class;
			assertEquals(screen.getName(), open.getComponent().getClassName());
			final Activity list = Robolectric.buildActivity(screen, open).setup().get();
			AppHarness.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					ListView lv = (ListView) list.findViewById(R.id.listview_view_my_publish);
					// Footer views are subtracted, so that only data rows count toward the
					// expected 1.
					return lv.getCount() - lv.getFooterViewsCount() == 1;
				}
			});
		}
		// Favourites are only checked to open their screen.
		assertEquals(MyCollectActivity.class.getName(), click(R.id.my_collect).getComponent().getClassName());
	}
}
