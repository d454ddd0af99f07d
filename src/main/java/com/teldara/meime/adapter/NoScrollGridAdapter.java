/*
 * Grid adapter for a post's pictures that shows each URL with ImageLoader. setSingleLine caps the
 * count at one row, while the URL list itself stays whole.
 */
package com.teldara.meime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldara.meime.R;
import com.teldara.meime.utils.CommonUtil;

import java.util.ArrayList;

/**
 * The pictures of a post in its list cell's NoScrollGridView. After setSingleLine() only the
 * first row (three pictures) is shown; a tap still opens all of them.
 */
public class NoScrollGridAdapter extends BaseAdapter {

	private static final int ROW = 3;

	private Context context;
	private ArrayList<String> imageUrls;
	/**
	 * Only setSingleLine changes this, and nothing sets it back.
	 */
	private boolean singleLine = false;

	public NoScrollGridAdapter(Context context, ArrayList<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
	}

	/**
	 * Shows only the first row of pictures.
	 */
	public void setSingleLine() {
		singleLine = true;
	}

	@Override
	public int getCount() {
		int count = imageUrls == null ? 0 : imageUrls.size();
		// A null list counts as empty. With singleLine set, 5 URLs give 3 cells and 2 URLs give 2.
		return singleLine ? Math.min(count, ROW) : count;
	}

	@Override
	public Object getItem(int position) {
		// No check for a null list here; getCount returns 0 in that case, so the grid never asks.
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview, parent, false);
		}
		// Looked up on each bind, since no holder is kept.
		ImageView pic = (ImageView) convertView.findViewById(R.id.pic_iv);
		ImageLoader.getInstance().displayImage(imageUrls.get(position), pic, CommonUtil.getListImageOptions());
		return convertView;
	}
}
