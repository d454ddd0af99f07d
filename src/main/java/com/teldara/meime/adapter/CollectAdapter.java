/*
 * List adapter for favourites. Rows are kept in an internal list that setData grows and cleanData
 * empties, and getView binds one Favor per row through a recycled ViewHolder.
 */
package com.teldara.meime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldara.meime.R;
import com.teldara.meime.domain.Favor;
import com.teldara.meime.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourites in MyCollectActivity: each row shows the picture, title and time.
 * setData appends a page; cleanData empties the rows.
 */
public class CollectAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Owned here; addAll copies the callers' items into it, and their lists are not kept.
	 */
	private List<Favor> list = new ArrayList<Favor>();

	public CollectAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Appends without notifying the list, so the caller must call notifyDataSetChanged for the
	 * rows to appear.
	 */
	public void setData(List<Favor> data) {
		list.addAll(data);
	}

	public void cleanData() {
		list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not favor_id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// First use of a row view: its children are found once and kept in the tag, so recycled
		// rows skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.collect_list_cell, parent, false);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.collect_cell_pic);
			holder.title = (TextView) convertView.findViewById(R.id.collect_cell_title);
			holder.time = (TextView) convertView.findViewById(R.id.collect_cell_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Favor favor = list.get(position);
		// Set on every bind, since a recycled row view was last bound to another favourite.
		ImageLoader.getInstance().displayImage(favor.image_url, holder.pic, CommonUtil.getListImageOptions());
		holder.title.setText(favor.title);
		// created_at is in seconds; getDisplayTime takes milliseconds.
		holder.time.setText(CommonUtil.getDisplayTime(favor.created_at * 1000));
		return convertView;
	}

	private class ViewHolder {
		ImageView pic;
		TextView title;
		TextView time;
	}
}
