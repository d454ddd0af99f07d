/*
 * Backs a feed of Home posts. setData appends pages to an internal list, and getView binds each
 * one into a recycled cell with an image grid, view and comment counts, text, a like toggle and
 * tag chips. Every clickable view carries its current row position as a view tag, so listeners
 * attached once per cell look up the right Home at click time. A like tap changes the Home in
 * memory and redraws the cell at once, then posts a request through a queue shared by all
 * instances. setData and cleanData do not call notifyDataSetChanged, so callers must.
 */
package com.teldara.meime.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.teldara.meime.R;
import com.teldara.meime.activity.CommentActivity;
import com.teldara.meime.activity.ImagePagerActivity;
import com.teldara.meime.activity.LoginMobileActivity;
import com.teldara.meime.activity.TagSearchResultActivity;
import com.teldara.meime.domain.Circle;
import com.teldara.meime.domain.Home;
import com.teldara.meime.domain.response.RequestURL;
import com.teldara.meime.utils.FontHelper;
import com.teldara.meime.utils.LoginUtils;
import com.teldara.meime.utils.QArrays;
import com.teldara.meime.utils.QLog;
import com.teldara.meime.utils.net.AuthRequest;
import com.teldara.meime.view.BrandTextView;
import com.teldara.meime.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdapter extends BaseAdapter {
    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    private List<Home> homes;
    private Context context;

    /**
     * Created on the constructing thread; it is used only to hide the +1/-1 label 1000 ms after a
     * like tap.
     */
    Handler mUIHandler = new Handler();

    /**
     * Loaded once per adapter and reused by every cell, so all like taps play the same Animation
     * objects.
     */
    private Animation animation = null;
    private Animation unLikeAnimation = null;
    /**
     * Static, so every HomeAdapter instance sends its like requests through the same queue.
     */
    protected static RequestQueue mQueue;

    /**
     * When true, getView shows the full text instead of the 77-character cut, and bottom-bar
     * clicks no longer open CommentActivity.
     */
    private boolean isComment = false;

    public HomeAdapter(Context context) {
        this.context = context;
        animation = AnimationUtils.loadAnimation(HomeAdapter.this.context,
                R.anim.applaud_animation);
        unLikeAnimation = AnimationUtils.loadAnimation(
                HomeAdapter.this.context, R.anim.notlike_animation);
        // Built on the application context only for the first adapter, so the static queue keeps
        // no reference to an Activity.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        homes = new ArrayList<Home>();
    }

    /**
     * Appends without de-duplicating and without notifying; for a refresh, call cleanData first.
     */
    public void setData(List<Home> list) {
        homes.addAll(list);
    }

    /**
     * Overwrites the stored comment_count and redraws, so the new number shows without a reload;
     * position must be within the list.
     */
    public void addCount(int position,int count) {
        homes.get(position).comment_count = count;
        notifyDataSetChanged();
    }
    /**
     * Returns the post's view_count, not a number of list items.
     */
    public int getItemCount(int position) {
        return homes.get(position).view_count;
    }


    public void cleanData() {
        if (homes != null) {
            homes.clear();
        }
    }

    public List<Home> getHomes() {
        return homes;
    }


    /**
     * Returns status_id of the last appended post; on an empty list, size() - 1 is -1 and get
     * throws.
     */
    public long getID() {
        return homes.get(homes.size() - 1).status_id;
    }


    @Override
    public int getCount() {
        return homes.size();
    }

    @Override
    public Object getItem(int position) {
        return homes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as the id, so ids change whenever the list is cleared or
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_list_cell, null);
            // The font is applied only when a cell is inflated; recycled cells keep it.
            FontHelper.applyFont(context,convertView.findViewById(R.id.home_circle_ll), "fonts/DroidSansFallback.ttf");
            holder = new ViewHolder();

            holder.animation_applaud_tv = (TextView) convertView.findViewById(R.id.animation_applaud_tv);
            holder.icLike = (ImageView) convertView.findViewById(R.id.home_cell_like);
            holder.likeCount = (TextView) convertView.findViewById(R.id.home_cell_like_count_tv);
            holder.llLike = (LinearLayout) convertView.findViewById(R.id.home_cell_like_ll);
            // This tag is overwritten on every bind below; the listener itself is attached once
            // and reads the tag when clicked.
            holder.llLike.setTag(position);
            holder.llLike.setOnClickListener(new OnLikeClickListener(holder));
            holder.llBottom = (LinearLayout) convertView.findViewById(R.id.home_cell_bottom);
            holder.llBottom.setTag(position);
            holder.llBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads isComment at click time, so a later setComment call takes effect
                    // without rebinding.
                    goToCommentActivity(v,isComment);
                }
            });
            holder.readCount = (TextView) convertView.findViewById(R.id.home_cell_view_count_tv);
            holder.commentCount = (TextView) convertView.findViewById(R.id.home_cell_comment_count_tv);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.gridview = (NoScrollGridView) convertView.findViewById(R.id.gridview);
            holder.gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
            holder.llTags = (LinearLayout) convertView.findViewById(R.id.home_cell_tags_ll);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled cell still carries the previous row's position, so both click targets are
        // re-tagged on every bind before any click can read them.
        holder.llLike.setTag(position);
        holder.llBottom.setTag(position);
        holder.status_id = homes.get(position).status_id;

        final ArrayList<String> imageUrls = homes.get(position).getPicurls();
        // The grid shows getPicurls, but a tap opens watermark_picurls at the same index, so both
        // lists are expected to line up one to one.
        final ArrayList<String> watermark_picurls = homes.get(position).watermark_picurls;
        // A fresh NoScrollGridAdapter is set on every bind; an empty or null URL list hides the
        // grid entirely.
        if (imageUrls != null && imageUrls.size() != 0) {
            final NoScrollGridAdapter noScrollGridAdapter = new NoScrollGridAdapter(context,imageUrls);
            noScrollGridAdapter.setSingleLine();
            holder.gridview.setVisibility(View.VISIBLE);
            holder.gridview.setAdapter(noScrollGridAdapter);

        } else {
            holder.gridview.setVisibility(View.GONE);
        }

        holder.readCount.setText("" + homes.get(position).view_count);
        holder.commentCount.setText("" + homes.get(position).comment_count);

        if (isComment) {
            holder.tvContent.setText(homes.get(position).getText());
        } else {
            // For example, a 100-character text shows its first 77 characters plus "...", giving
            // 80 characters. getText() must not be null here.
            if (homes.get(position).getText().length() > 77) {
                String content = homes.get(position).getText();
                content = content.substring(0, 77);
                content += "...";
                holder.tvContent.setText(content);
            } else {
                holder.tvContent.setText(homes.get(position).getText());
            }
        }



        holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                imageBrowser(position, watermark_picurls);
            }
        });

        populateLikeView(holder, homes.get(position));

        // Clears the chips left from the row this cell last showed, before adding this row's tags.
        holder.llTags.removeAllViews();
        if (!QArrays.isEmpty(homes.get(position).tags)) {
            for (int i = 0; i < homes.get(position).tags.size(); i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // Gives each chip a 20 px left margin, so chips after the first are spaced apart.
                params.setMargins(20, 0, 0, 0);

                BrandTextView tvTags = new BrandTextView(context);
                // Trimmed and captured final so the click listener can send the bare tag text as
                // the "title" extra, without the "  # " padding shown on screen.
                final String  text = homes.get(position).tags.get(i).trim();
                tvTags.setText("  # " + text +"  ");
                tvTags.setTextColor(Color.WHITE);
                tvTags.setLayoutParams(params);
                tvTags.setBackgroundResource(R.drawable.bg_tag);
                tvTags.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle mBundle = new Bundle();
                        mBundle.putString("title", text);
                        Intent intent = new Intent(context, TagSearchResultActivity.class);
                        intent.putExtras(mBundle);
                        context.startActivity(intent);
                    }
                });
                holder.llTags.addView(tvTags,params);
            }
        }

        return convertView;
    }

    protected void imageBrowser(int position, ArrayList<String> urls) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }


    /**
     * Only is_liked == 1 shows the selected icon; any other value shows the normal one.
     */
    private void populateLikeView(final ViewHolder holder, Home home) {
        holder.likeCount.setText("" + home.like_count);
        if (home.is_liked == 1) {
            holder.icLike.setImageResource(R.drawable.like_selected);
        } else {
            holder.icLike.setImageResource(R.drawable.like_normal);
        }
    }

    /**
     * When isEnd is true, nothing happens. Otherwise v must carry an Integer position tag, and
     * only roster_name and status_id are passed on in a new Circle.
     */
    public void goToCommentActivity(View v,boolean isEnd) {

        if (!isEnd) {
            Integer pos = (Integer) v.getTag();
            Home home = getHomes().get(pos);
            Intent intent = new Intent(context, CommentActivity.class);
            Circle circle = new Circle();
            circle.roster_name = home.roster_name;
            circle.status_id = home.status_id;
            intent.putExtra("circle", circle);
            context.startActivity(intent);
        }


    }

    /**
     * Caches a cell's views so a recycled convertView skips findViewById; status_id is refreshed
     * on every bind.
     */
    private class ViewHolder {
        ImageView rosterPic;
        TextView likeCount;
        TextView commentCount;
        TextView readCount;
        ImageView icLike;
        LinearLayout llLike;
        LinearLayout llBottom;
        TextView animation_applaud_tv;
        LinearLayout llTags;
        long status_id;
        TextView  tvContent;
        public NoScrollGridView gridview;

    }

    /**
     * One instance per inflated cell, bound to that cell's holder, so the animation and icon
     * changes land on the cell that was tapped.
     */
    private class OnLikeClickListener implements View.OnClickListener {

        ViewHolder holder;

        public OnLikeClickListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {

            // The position comes from the view tag rather than a captured value, because the cell
            // may have been rebound to another row since the listener was attached.
            Integer pos = (Integer) v.getTag();
            final Home home = homes.get(pos);
            // A tap while logged out only opens the login screen; the like state is left
            // untouched.
            if (!LoginUtils.isLogined(HomeAdapter.this.context)) {
                Intent intent = new Intent(HomeAdapter.this.context, LoginMobileActivity.class);
                HomeAdapter.this.context.startActivity(intent);
            } else {


                // Updates the count and icon before the request is sent. For example, like_count 5
                // with is_liked 0 shows 6 and the selected icon at once, whatever the server later
                // returns.
                if (home.is_liked == 0) {
                    home.like_count++;
                    home.is_liked = 1;
                    populateLikeView(holder, home);
                    holder.animation_applaud_tv.setText("+1");
                    holder.animation_applaud_tv.setVisibility(View.VISIBLE);
                    holder.animation_applaud_tv.startAnimation(animation);
                    // Posted on mUIHandler, so the label is hidden on the UI thread after 1000 ms,
                    // once the animation has played.
                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            holder.animation_applaud_tv.setVisibility(View.GONE);
                        }
                    }, 1000);

                    // POSTs the post's status_id to the like endpoint. Neither a reply, a parse
                    // failure nor a network error changes the local like state; failures are only
                    // logged.
                    AuthRequest post = new AuthRequest(Request.Method.POST, RequestURL.CIRCLE_LIKE,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String  response) {
                                    try {
                                        JSONObject mJSONObject = new JSONObject(response);
                                        mJSONObject.getBoolean("result");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            QLog.e("JSON", error.toString());
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<String, String>();
                            // Uses the captured home, not the view tag, so the request goes out
                            // for the post that was tapped even if the cell is rebound before
                            // Volley calls getParams.
                            map.put("status_id", home.status_id+"");
                            return map;
                        }
                    };

                    mQueue.add(post);
                } else {
                    // Mirror of the like branch: the count drops by one and the icon resets before
                    // the unlike request is sent, with the same status_id form field.
                    home.like_count--;
                    home.is_liked = 0;
                    populateLikeView(holder, home);
                    holder.animation_applaud_tv.setText("-1");
                    holder.animation_applaud_tv.setVisibility(View.VISIBLE);
                    holder.animation_applaud_tv.startAnimation(unLikeAnimation);
                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.animation_applaud_tv.setVisibility(View.GONE);
                        }
                    }, 1000);
                    AuthRequest post = new AuthRequest(Request.Method.POST, RequestURL.CIRCLE_UNLIKE,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String  response) {
                                    try {
                                        JSONObject mJSONObject = new JSONObject(response);
                                        mJSONObject.getBoolean("result");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            QLog.e("JSON", error.toString());
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("status_id", home.status_id+"");
                            return map;
                        }
                    };

                    mQueue.add(post);
                }
            }
        }
    }

    public boolean isComment() {
        return isComment;
    }

    /**
     * Affects only rows bound or clicked afterwards; call notifyDataSetChanged to redraw visible
     * rows with the new text length.
     */
    public void setComment(boolean comment) {
        isComment = comment;
    }
}
