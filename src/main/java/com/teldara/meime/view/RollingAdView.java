/*
 * Drives an endless-looking image carousel in the host activity. The adapter reports
 * Integer.MAX_VALUE items and maps each position onto toppic by modulo, so the ViewFlow can keep
 * advancing without running out of pages. The constructor finds the ViewFlow and its
 * CircleFlowIndicator by id, sets a 4500 time span, selects position 3000 and starts the auto-flow
 * timer. Taps on an image go to goToNext, which opens CommentActivity for schema 2 and
 * WebViewActivity for any other schema.
 */
package com.teldara.meime.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldara.meime.R;
import com.teldara.meime.activity.CommentActivity;
import com.teldara.meime.activity.WebViewActivity;
import com.teldara.meime.domain.Circle;
import com.teldara.meime.domain.TopPic;
import com.teldara.meime.utils.CommonUtil;

import java.util.List;

public class RollingAdView {

	/**
	 * These fields serve only the out-of-memory fallback in getView; the catch block reassigns
	 * options.
	 */
	DisplayImageOptions options = CommonUtil.getBigImageOptions();
	ImageLoader imageLoader = ImageLoader.getInstance();

	private ViewFlow viewFlow;
	private Activity activity;
	private List<TopPic> toppic;

	public RollingAdView(Activity activity, final List<TopPic> toppic) {
		this.activity = activity;
		this.toppic = toppic;

		viewFlow = (ViewFlow) activity.findViewById(R.id.rolling_ad_viewflow);

		viewFlow.setAdapter(new ImageAdapter(activity));
		viewFlow.setmSideBuffer(toppic.size());

		CircleFlowIndicator indic = (CircleFlowIndicator) activity.findViewById(R.id.rolling_ad_viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4500);
		// Starting at 3000 leaves room to scroll backwards. The first shown picture is 3000 %
		// size: with 4 pictures that is index 0, and with 7 it is index 4.
		viewFlow.setSelection(3 * 1000);
		viewFlow.startAutoFlowTimer();
	}

	public void autoflowTimer() {
		viewFlow.stopAutoFlowTimer();
		viewFlow.startAutoFlowTimer();
	}
	
	public void goToNext(Context mContext, int pos, int schema) {
		if (schema == 2) { // local
			Intent intent = new Intent(mContext, CommentActivity.class);
			Circle circle = new Circle();
			// For local items show_url must hold a decimal number; Long.parseLong throws
			// NumberFormatException otherwise. user_id is fixed at 0.
			circle.status_id = Long.parseLong(toppic.get(pos).params.show_url);
			circle.user_id = 0;
			intent.putExtra("circle", circle);
			mContext.startActivity(intent);
		} else { // web
			Intent intent = new Intent(mContext, WebViewActivity.class);
			String url = toppic.get(pos).params.show_url;
			String picurl = toppic.get(pos).picurl;
			Bundle myBundle = new Bundle();
	        myBundle.putString("url", url);
	        myBundle.putString("picurl", picurl);
	        intent.putExtras(myBundle);
			mContext.startActivity(intent);
		}
	}

	private class RollingAd2ViewHolder {
		ImageView iv;
		int pos;
	}

	public class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;

		public ImageAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// This effectively unbounded count is what lets positions like 3000 exist; getItem and
			// getItemId return the position itself, not a TopPic.
			return Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			RollingAd2ViewHolder viewHolder;
			if (toppic == null || toppic.isEmpty()) {
				return convertView;
			}
			// Folds the large adapter position into the list, e.g. position 3002 with 4 pictures
			// gives index 2; an empty or null list returns convertView untouched.
			final int pos = position % toppic.size();

			String imgurl = toppic.get(pos).picurl;

			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.rolling_ad_cell, null);

				viewHolder = new RollingAd2ViewHolder();
				viewHolder.iv = (ImageView) convertView.findViewById(R.id.rolling_ad2_iv);
				viewHolder.iv.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goToNext(mContext, pos, toppic.get(pos).schema);
					}
				});
				convertView.setTag(viewHolder);
			}

			viewHolder = (RollingAd2ViewHolder) convertView.getTag();
			viewHolder.pos = pos;
			try {
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
						.build();
				ImageLoader.getInstance().displayImage(imgurl, viewHolder.iv, options);
				// The listener is replaced on every bind so a recycled view opens the picture it
				// now shows; the one set at creation captured the position of the first binding
				// only.
				viewHolder.iv.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goToNext(mContext, pos, toppic.get(pos).schema);
					}
				});
			} catch (OutOfMemoryError o) {
				// Here options is the field, because the local declared in the try block is out of
				// scope. The retry uses CommonUtil.getBigImageOptions(true), any exception from it
				// is ignored, and the view is still returned.
				options = CommonUtil.getBigImageOptions(true);
				try {
					imageLoader.displayImage(imgurl, viewHolder.iv, options);
				} catch (Exception e) {
				}
			}
			return convertView;
		}
	}

}
