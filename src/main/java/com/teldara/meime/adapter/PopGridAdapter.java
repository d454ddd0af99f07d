/*
 * Fills a grid of recommended items. Each cell shows an image loaded through Universal Image
 * Loader, a title, the discount price, and the original price struck through, both suffixed with
 * 元. A null list is treated as empty, and a new cell is inflated on every getView call.
 */
package com.teldara.meime.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.teldara.meime.R;
import com.teldara.meime.domain.Recommenditem;
import com.teldara.meime.utils.FontHelper;

import java.util.List;

public class PopGridAdapter extends BaseAdapter {

    private Context ctx;
    private List<Recommenditem> recommenditems;

    public PopGridAdapter(Context ctx, List<Recommenditem> recommend_items) {
        this.ctx = ctx;
        this.recommenditems = recommend_items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero items, so the grid shows nothing instead of throwing.
        return recommenditems == null ? 0 : recommenditems.size();
    }

    @Override
    public Object getItem(int position) {
        return recommenditems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Ignores convertView and inflates a new cell on every call, so no view state carries over
        // between positions.
        View v = View.inflate(ctx, R.layout.pop_item_gridview, null);
        FontHelper.applyFont(ctx, v.findViewById(R.id.pop_item_gridview), "fonts/DroidSansFallback.ttf");
        TextView dec = (TextView) v.findViewById(R.id.tv_dec);
        TextView oldPrice = (TextView) v.findViewById(R.id.old_pic);
        TextView nowPrice = (TextView) v.findViewById(R.id.now_pic);
        ImageView pic = (ImageView) v.findViewById(R.id.pic);
        // Caches in memory and on disk, and decodes as RGB_565, which uses 2 bytes per pixel
        // instead of 4 for ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(recommenditems.get(position).picurl, pic,options);

        dec.setText(recommenditems.get(position).title);
        String oldPriceText = recommenditems.get(position).origin_price + "元";
        SpannableString sp = new SpannableString(oldPriceText);
        // Spans the whole string including the 元 suffix; for "199元" the span covers indices 0 to
        // 4.
        sp.setSpan(new StrikethroughSpan(), 0, oldPriceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nowPrice.setText(recommenditems.get(position).discount_price + "元");
        oldPrice.setText(sp);
        return v;
    }
}
