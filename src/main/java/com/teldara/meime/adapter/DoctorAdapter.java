/*
 * Shows a list of Doctor records, one row per doctor, with two name fields and two hospital
 * fields. setData appends records and getView fills recycled rows through a ViewHolder. The first
 * hospital line joins the hospital name and type in two colors using HTML. There are no click
 * handlers or network calls, so rows are for display only.
 */
package com.teldara.meime.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldara.meime.R;
import com.teldara.meime.domain.Doctor;
import com.teldara.meime.utils.FontHelper;

import java.util.ArrayList;
import java.util.List;

public class DoctorAdapter extends BaseAdapter {

	/**
	 * Only cleanData empties this list, so every setData call adds to what is already shown.
	 */
	private ArrayList<Doctor> list ;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private Context context;
	
	public DoctorAdapter(Context context) {
		super();
		list = new ArrayList<Doctor>();
		this.context = context;
	}

	/**
	 * Appends without notifying the list view, so the caller must refresh it afterwards.
	 */
	public void setData(List<Doctor> data) {
		this.list.addAll(data);
	}
	
	public void cleanData() {
		if (list != null) {
			list.clear();
		}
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.doctor_list_cell, null);
            holder = new ViewHolder();

			// Applied once per inflated row. Recycled rows keep the font from when they were first
			// made.
			FontHelper.applyFont(context, convertView.findViewById(R.id.ll_doctor_cell));
			holder.name = (TextView) convertView.findViewById(R.id.doctor_cell_name_ch);
			holder.nameKo = (TextView) convertView.findViewById(R.id.doctor_cell_name_ko);
            holder.hosName = (TextView) convertView.findViewById(R.id.doctor_cell_hospital_ch);
            holder.hosNameKo = (TextView) convertView.findViewById(R.id.doctor_cell_hospital_ko);

    		convertView.setTag(holder);
        }
        else {
        	holder = (ViewHolder)convertView.getTag();
        }

		holder.name.setText(list.get(position).doctor_name_cn);
		holder.nameKo.setText(list.get(position).doctor_name_kr);
		// Built as HTML: the hospital name in black, then the type in parentheses in a second
		// color. Neither value is escaped, so HTML characters in them are read as markup.
		Spanned ret = Html.fromHtml("<font size=\"3\" color=\"black\">" + list.get(position).hospital_name_cn + "</font><font size=\"3\" color=\"#2DBAA6\"> (" + list.get(position).hospital_type_cn + ") </font>");
		holder.hosName.setText(ret);
		holder.hosNameKo.setText(list.get(position).hospital_name_kr);

        return convertView;
	}
	private class ViewHolder {
		TextView name;
		TextView nameKo;
		TextView hosName;
		TextView hosNameKo;
	}
}
