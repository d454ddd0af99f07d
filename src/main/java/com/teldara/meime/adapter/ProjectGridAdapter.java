/*
 * Grid adapter that shows each of a project's picture URLs in a recycled cell through ImageLoader.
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
 * The pictures of a project in its list cell's NoScrollGridView.
 */
public class ProjectGridAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> imageUrls;

	public ProjectGridAdapter(Context context, ArrayList<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
		return imageUrls == null ? 0 : imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		// Reads the list without a check; getCount returning 0 keeps a null list from being read.
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate only when the grid has no old cell to reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.project_item_gridview, parent, false);
		}
		ImageView pic = (ImageView) convertView.findViewById(R.id.iv_image);
		// Set on every bind, since a reused cell last showed another URL.
		ImageLoader.getInstance().displayImage(imageUrls.get(position), pic, CommonUtil.getListImageOptions());
		return convertView;
	}
}
