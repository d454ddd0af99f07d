/*
 * Lists Project rows, each with a price followed by 元起, three tag labels and a two-image grid.
 * Data is appended by setData and cleared by cleanData; neither notifies the view. Every tag label
 * carries its row position as a view tag, so a shared TagsOnClick finds the project. A tag opens
 * either the project's web page or a category screen depending on tag_type, and any image opens
 * the web page.
 */
package com.teldara.meime.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldara.meime.R;
import com.teldara.meime.activity.ImagePagerActivity;
import com.teldara.meime.activity.ProjectClassActivity;
import com.teldara.meime.activity.WebViewActivity;
import com.teldara.meime.domain.Project;
import com.teldara.meime.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class ProjectAdapter extends BaseAdapter {
    private List<Project> list;
    private Context context;
    private String urlString;

    public ProjectAdapter(Context context) {
        list = new ArrayList<Project>();
        this.context = context;
    }

    /**
     * Appends to the existing rows without de-duplicating; for a refresh, call cleanData first.
     */
    public void setData(List<Project> list) {
        this.list.addAll(list);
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.project_item, null);
            holder = new ViewHolder();
            holder.gridview = (NoScrollGridView) convertView.findViewById(R.id.gridview);
            holder.gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
            holder.tag1 = (TextView) convertView.findViewById(R.id.textView1);
            holder.tag2 = (TextView) convertView.findViewById(R.id.textView2);
            holder.tag3 = (TextView) convertView.findViewById(R.id.textView3);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.price.setText(list.get(position).item_price + "元起");
        // Each project needs at least three item_tags, or get(1) and get(2) throw. Only the first
        // three tags are shown.
        holder.tag1.setText(list.get(position).item_tags.get(0).tag_name);
        holder.tag1.setOnClickListener(new TagsOnClick());
        // Re-tagged on every bind because a recycled row still holds the previous position, which
        // TagsOnClick reads at click time.
        holder.tag1.setTag(position);
        holder.tag2.setText(list.get(position).item_tags.get(1).tag_name);
        holder.tag2.setOnClickListener(new TagsOnClick());
        holder.tag2.setTag(position);
        holder.tag3.setText(list.get(position).item_tags.get(2).tag_name);
        holder.tag3.setOnClickListener(new TagsOnClick());
        holder.tag3.setTag(position);
        // Always holds exactly two entries, item_pic0 and item_pic1, even when either one is null.
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(list.get(position).item_pic0);
        imageUrls.add(list.get(position).item_pic1);

        if (imageUrls != null && imageUrls.size() != 0) {
            holder.gridview.setVisibility(View.VISIBLE);
            holder.gridview.setAdapter(new ProjectGridAdapter(context, imageUrls));
        } else {
            holder.gridview.setVisibility(View.GONE);
        }
        // Captured per bind, so the grid listener opens this row's page and not the page of the
        // row the cell showed earlier.
        final String urlString = list.get(position).show_url;

        holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("url", urlString);
                bundle.putBoolean("active",false);
                Intent intents = new Intent(context, WebViewActivity.class);
                intents.putExtras(bundle);
                context.startActivity(intents);
            }
        });
        return convertView;
    }

    /**
     * Opens ImagePagerActivity at the given index, with the same extras HomeAdapter uses.
     */
    protected void imageBrowser(int position, ArrayList<String> urls) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    private class ViewHolder {
        public NoScrollGridView gridview;
        public TextView tag1, tag2, tag3;
        public TextView price;
    }

    /**
     * One listener class serves all three labels. It picks tag index 0, 1 or 2 from the clicked
     * view's id, and reads the row from the view's Integer tag.
     */
    private class TagsOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Bundle mBundle = new Bundle();
            int position = (Integer) v.getTag();
            switch (v.getId()) {
                case R.id.textView1:
                    // A tag_type of 3 opens the project's own show_url, not a tag-specific page,
                    // in WebViewActivity with "active" false. Any other type opens
                    // ProjectClassActivity with the tag name as the title and tag_id as
                    // category_id.
                    if (list.get(position).item_tags.get(0).tag_type == 3) {
                        String url = list.get(position).show_url;
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        bundle.putBoolean("active",false);
                        Intent intents = new Intent(context, WebViewActivity.class);
                        intents.putExtras(bundle);
                        context.startActivity(intents);
                    } else {
                        mBundle = new Bundle();
                        mBundle.putString("title", list.get(position).item_tags.get(0).tag_name);
                        mBundle.putLong("category_id", list.get(position).item_tags.get(0).tag_id);
                        Intent intents = new Intent(context, ProjectClassActivity.class);
                        intents.putExtras(mBundle);
                        context.startActivity(intents);
                    }

                    break;

                case R.id.textView2:
                    // Same dispatch as the first label, applied to the second tag.
                    if (list.get(position).item_tags.get(1).tag_type == 3) {
                        String url = list.get(position).show_url;
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        bundle.putBoolean("active",false);
                        Intent intents = new Intent(context, WebViewActivity.class);
                        intents.putExtras(bundle);
                        context.startActivity(intents);
                    } else {
                        mBundle = new Bundle();
                        mBundle.putString("title", list.get(position).item_tags.get(1).tag_name);
                        mBundle.putLong("category_id", list.get(position).item_tags.get(1).tag_id);
                        Intent intents = new Intent(context, ProjectClassActivity.class);
                        intents.putExtras(mBundle);
                        context.startActivity(intents);
                    }

                    break;

                case R.id.textView3:
                    // Same dispatch as the first label, applied to the third tag.
                    if (list.get(position).item_tags.get(2).tag_type == 3) {
                        String url = list.get(position).show_url;
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        bundle.putBoolean("active",false);
                        Intent intents = new Intent(context, WebViewActivity.class);
                        intents.putExtras(bundle);
                        context.startActivity(intents);
                    } else {
                        mBundle = new Bundle();
                        mBundle.putString("title", list.get(position).item_tags.get(2).tag_name);
                        mBundle.putLong("category_id", list.get(position).item_tags.get(2).tag_id);
                        Intent intents = new Intent(context, ProjectClassActivity.class);
                        intents.putExtras(mBundle);
                        context.startActivity(intents);
                    }

                    break;
            }
        }
    }

}
