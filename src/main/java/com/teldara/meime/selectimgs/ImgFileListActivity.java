/*
 * Two-stage picture picker inside one activity. onCreate walks external storage once into a
 * folder-to-paths map; showFolders and showPictures then swap the content view between the folder
 * list and a grid for the chosen folder, and pictures being null marks the folder stage. Ticked
 * paths collect in chosen, and OK hands them to PublishActivity. Thumbnails come from ImgUtil, and
 * each ImageView is tagged with its path so late results for recycled views are dropped.
 */
package com.teldara.meime.selectimgs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.teldara.meime.R;
import com.teldara.meime.activity.BaseActivity;
import com.teldara.meime.activity.PublishActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Album picker: lists the folders of external storage holding .jpg/.jpeg/.png files
 * (R.layout.imgfilelist), then the pictures of the chosen folder to tick (R.layout.photogrally).
 * OK opens PublishActivity with the ticked paths in the "files" string-list extra.
 */
public class ImgFileListActivity extends BaseActivity {

	/** Folder path to the picture paths in it, in the order the walk found them. */
	private LinkedHashMap<String, ArrayList<String>> folders = new LinkedHashMap<String, ArrayList<String>>();
	/**
	 * A copy of the map's keys taken after the scan, so list positions map to folders by index.
	 */
	private ArrayList<String> folderPaths;
	/** Pictures of the open folder; null while the folder list shows. */
	private ArrayList<String> pictures;
	/**
	 * Paths in the order they were ticked; cleared whenever a folder is opened.
	 */
	private ArrayList<String> chosen = new ArrayList<String>();
	private ImgUtil util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		util = new ImgUtil(this);
		// The whole walk ends before the first layout is set, so the folder list is complete when
		// it is shown.
		scan(Environment.getExternalStorageDirectory());
		folderPaths = new ArrayList<String>(folders.keySet());
		showFolders();
	}

	/** Walks dir and its non-hidden subfolders, collecting picture files by folder. */
	private void scan(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null when dir cannot be listed; such a folder is skipped.
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (file.isDirectory()) {
				// Folders whose names start with "." are skipped along with everything below them.
				if (!name.startsWith(".")) {
					scan(file);
				}
			} else {
				// Lower-cased so that "IMG_1.JPG" matches ".jpg" too.
				String lower = name.toLowerCase();
				if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
					// Keyed by the folder that holds the file and created with its first picture,
					// so every stored list has at least one path, which FolderAdapter's
					// list.get(0) needs.
					ArrayList<String> list = folders.get(dir.getAbsolutePath());
					if (list == null) {
						list = new ArrayList<String>();
						folders.put(dir.getAbsolutePath(), list);
					}
					list.add(file.getAbsolutePath());
				}
			}
		}
	}

	private void showFolders() {
		pictures = null;
		// Replacing the content view drops the old views and their listeners, so the back button
		// is wired again each time.
		setContentView(R.layout.imgfilelist);
		findViewById(R.id.imgfilelist_back).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(new FolderAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match folderPaths, which follows the map's insertion order.
				showPictures(folders.get(folderPaths.get(position)));
			}
		});
	}

	private void showPictures(ArrayList<String> list) {
		pictures = list;
		// A pick covers one folder only; ticks from a folder left earlier are lost.
		chosen.clear();
		setContentView(R.layout.photogrally);
		findViewById(R.id.photogrally_back).setOnClickListener(this);
		findViewById(R.id.photogrally_ok).setOnClickListener(this);
		GridView gridView = (GridView) findViewById(R.id.gridView1);
		final PictureAdapter adapter = new PictureAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = pictures.get(position);
				// Tapping toggles the tick; notifyDataSetChanged then redraws every checkbox from
				// chosen.
				if (chosen.contains(path)) {
					chosen.remove(path);
				} else {
					chosen.add(path);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.imgfilelist_back:
			finish();
			break;
		case R.id.photogrally_back:
			showFolders();
			break;
		case R.id.photogrally_ok:
			// CLEAR_TOP replaces the PublishActivity that opened the picker, so the new one shows
			// PublishInfo's pictures plus these.
			Intent intent = new Intent(this, PublishActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// A copy of chosen, in the order the pictures were ticked.
			intent.putStringArrayListExtra("files", new ArrayList<String>(chosen));
			startActivity(intent);
			// The picker leaves the stack, and PublishActivity gets the paths from its intent.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// In the grid, back returns to the folder list instead of leaving the screen.
		if (pictures != null) {
			showFolders();
		} else {
			super.onBackPressed();
		}
	}

	/** Sets the bitmap only if the view still stands for the path it was decoded from. */
	private void showThumb(ImageView imageView, final String path) {
		// The tag marks the path this view now stands for; a recycled view gets a new tag before
		// its old decode returns.
		imageView.setTag(path);
		// Cleared so that a recycled view shows no stale picture while decoding.
		imageView.setImageBitmap(null);
		util.imgExecute(imageView, new ImgCallBack() {
			@Override
			public void resultImgCall(ImageView view, Bitmap bitmap) {
				if (path.equals(view.getTag())) {
					view.setImageBitmap(bitmap);
				}
			}
		}, path);
	}

	private class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return folderPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return folderPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.imgfileadapter, parent, false);
			}
			String folder = folderPaths.get(position);
			ArrayList<String> list = folders.get(folder);
			((TextView) convertView.findViewById(R.id.filename_textview)).setText(new File(folder).getName());
			((TextView) convertView.findViewById(R.id.filecount_textview)).setText(list.size() + "张");
			// The folder's first picture found serves as its cover.
			showThumb((ImageView) convertView.findViewById(R.id.filephoto_imgview), list.get(0));
			return convertView;
		}
	}

	private class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.imgsitem, parent, false);
			}
			String path = pictures.get(position);
			((CheckBox) convertView.findViewById(R.id.checkBox1)).setChecked(chosen.contains(path));
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			// A view already tagged with this path keeps its picture, so the redraw after each
			// tick does not decode again.
			if (!path.equals(imageView.getTag())) {
				showThumb(imageView, path);
			}
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
