/*
 * Preview and removal of the pictures picked for a post. The pager's adapter reads
 * PublishInfo.pathlist, which PublishActivity also uses, on every call, so a removal shows once
 * the pages rebuild. The deleted flag decides whether closing reopens PublishActivity.
 */
package com.teldara.meime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;
import com.teldara.meime.R;
import com.teldara.meime.domain.PublishInfo;
import com.teldara.meime.utils.CommonUtil;

/**
 * Shows PublishInfo's chosen pictures, starting at the "ID" extra. Delete takes the shown one out
 * of PublishInfo.pathlist; PublishActivity builds its thumbnails from that list only in onCreate,
 * so after a delete closing reopens it (CLEAR_TOP) to rebuild them.
 */
public class PhotoActivity extends BaseActivity {

	private ViewPager pager;
	private PhotoAdapter adapter;
	/**
	 * Set by any removal and never cleared, so every later close reopens PublishActivity.
	 */
	private boolean deleted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		pager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new PhotoAdapter();
		pager.setAdapter(adapter);
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		findViewById(R.id.photo_bt_del).setOnClickListener(this);
		findViewById(R.id.photo_bt_enter).setOnClickListener(this);
		findViewById(R.id.photo_bt_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.photo_bt_del:
			// Removes by index, which is the page shown: from [a, b, c] at position 1 it drops b,
			// leaving [a, c].
			PublishInfo.getInstance().pathlist.remove(pager.getCurrentItem());
			deleted = true;
			// Nothing is left to show, so the screen closes at once.
			if (PublishInfo.getInstance().pathlist.isEmpty()) {
				close();
			} else {
				// Every page is rebuilt. The pager keeps position 1, which now shows c; removing
				// the last page moves the pager back to the new end.
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.photo_bt_enter:
		case R.id.photo_bt_exit:
			close();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		close();
	}

	private void close() {
		// Without a removal, PublishActivity's thumbnails are still correct, so finishing alone
		// returns to it.
		if (deleted) {
			Intent intent = new Intent(this, PublishActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	private class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Read live, so the count follows removals.
			return PublishInfo.getInstance().pathlist.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/** Every page is rebuilt after a delete, since positions shift. */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh view for each page; destroyItem drops it, so nothing is reused.
			ImageView imageView = new ImageView(PhotoActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// pathlist holds local file paths, so each one is given the file scheme that
			// ImageLoader needs.
			ImageLoader.getInstance().displayImage(
					ImageDownloader.Scheme.FILE.wrap(PublishInfo.getInstance().pathlist.get(position)),
					imageView, CommonUtil.getBigImageOptions());
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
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
