/*
 * Grid adapter for project categories. Each cell is bound from one Projectlist entry: its
 * category_pic is loaded by ImageLoader and its category_name is shown as text.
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
import com.teldara.meime.domain.Projectlist;
import com.teldara.meime.utils.CommonUtil;

import java.util.List;

/**
 * The project categories in the head of ProjectsActivity: each one's picture and name.
 */
public class ProjectListGridAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied, so changes to the caller's list show after
	 * notifyDataSetChanged.
	 */
	private List<Projectlist> projectlists;

	public ProjectListGridAdapter(Context context, List<Projectlist> projectlists) {
		this.context = context;
		this.projectlists = projectlists;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid asks for no cells.
		return projectlists == null ? 0 : projectlists.size();
	}

	@Override
	public Object getItem(int position) {
		return projectlists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new cell is inflated only when none is handed in for reuse; the image and name are
			// set on every bind either way.
			convertView = LayoutInflater.from(context).inflate(R.layout.project_list_item_gridview, parent, false);
		}
		ImageView pic = (ImageView) convertView.findViewById(R.id.image);
		TextView name = (TextView) convertView.findViewById(R.id.project_name);
		ImageLoader.getInstance().displayImage(projectlists.get(position).category_pic, pic, CommonUtil.getListImageOptions());
		name.setText(projectlists.get(position).category_name);
		return convertView;
	}
}
