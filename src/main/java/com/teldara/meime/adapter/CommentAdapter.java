/*
 * Binds a list of Comment objects to rows showing an avatar, author name, comment text and a like
 * toggle. The avatar is a bitmap taken from the app's "UserImage" asset folder, chosen from a
 * number in the comment. Rows are recycled through a ViewHolder, and like clicks find their
 * comment through a position kept in the view tag. They change the count at once and post like or
 * unlike requests on a request queue shared by every instance.
 */
package com.teldara.meime.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldara.meime.R;
import com.teldara.meime.activity.LoginMobileActivity;
import com.teldara.meime.domain.Comment;
import com.teldara.meime.domain.response.RequestURL;
import com.teldara.meime.utils.CommonUtil;
import com.teldara.meime.utils.FontHelper;
import com.teldara.meime.utils.LoginUtils;
import com.teldara.meime.utils.QLog;
import com.teldara.meime.utils.net.AuthRequest;
import com.teldara.meime.view.CircleImageView;
import com.teldara.meime.view.ContentTextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter {

	private ArrayList<Comment> list ;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * This static queue is separate from CircleAdapter's. The first CommentAdapter creates it from
	 * the application context.
	 */
	protected static RequestQueue mQueue;
	Handler mUIHandler = new Handler();
	private Animation animation = null;
	private Animation unLikeAnimation = null;
	AssetManager assets = null;
	/**
	 * Names of the files in the "UserImage" assets folder, in the order AssetManager.list returns
	 * them. They are filled once in the constructor and stay null if listing fails.
	 */
	private String[] images = null;
	/**
	 * A field rather than a local. Each bind opens it, decodes it and closes it within the same
	 * getView call.
	 */
	InputStream assetFile = null;

	private Context context;
	
	public CommentAdapter(Context context) {
		super();
		list = new ArrayList<Comment>();
		this.context = context;
		animation = AnimationUtils.loadAnimation(this.context, R.anim.applaud_animation);
		unLikeAnimation = AnimationUtils.loadAnimation(this.context, R.anim.notlike_animation);
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		assets = context.getAssets();
		try {
			images = assets.list("UserImage");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends to the existing rows without notifying the list view.
	 */
	public void setData(List<Comment> data) {
		this.list.addAll(data);
	}
	
	/**
	 * Returns the live backing list, so changes made by the caller show up in the adapter.
	 */
	public List<Comment> getData() {
		return list;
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
        // Only a newly inflated row looks up its views and attaches the like listener. A recycled
        // row reuses both through its tag.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_cell, null);
			FontHelper.applyFont(context, convertView.findViewById(R.id.ll_comment_cell));
            holder = new ViewHolder();
			holder.rosterPic = (CircleImageView) convertView.findViewById(R.id.comment_cell_roster_pic);
			holder.rosterName = (TextView) convertView.findViewById(R.id.comment_cell_roster_name);
			holder.animation_applaud_tv = (TextView) convertView.findViewById(R.id.animation_applaud_tv);
            holder.icLike = (ImageView) convertView.findViewById(R.id.comment_cell_like_ic);
            holder.likeCount = (TextView) convertView.findViewById(R.id.comment_cell_like_count_tv);
			holder.llLike = (LinearLayout) convertView.findViewById(R.id.comment_cell_like_ll);
            holder.llLike.setTag(position);
            // The listener is built once per row view. It reads the position from llLike's tag,
            // which is refreshed on every bind.
            holder.llLike.setOnClickListener(new OnLikeClickListener(holder));
			holder.tvComment = (ContentTextView) convertView.findViewById(R.id.comment_cell_comment);

    		convertView.setTag(holder);
        }
        else {
        	holder = (ViewHolder)convertView.getTag();
        }
		// Must run on every bind so a recycled row's like click reaches the comment it now shows.
		holder.llLike.setTag(position);

		try {
			// The modulo spreads any from_roster_pic value over the files. Example: with 5 files,
			// a value of 12 gives index 2, the third name.
			assetFile = assets.open("UserImage/" + images[list.get(position).from_roster_pic % images.length]);
			holder.rosterPic.setImageBitmap(BitmapFactory.decodeStream(assetFile));
			// Closed right after decoding. If decoding throws an IOException, the catch only
			// prints it and the row keeps the avatar it had before.
			assetFile.close();
		} catch (IOException e) {
			System.out.println("" + e.toString());
			e.printStackTrace();
		}
		holder.rosterName.setText(list.get(position).from_roster_name);
		// When there is a reply target, the text is built as HTML: "@name: " in blue, then the
		// comment in black. Neither value is escaped, so HTML characters in them are read as
		// markup.
		if (CommonUtil.isStringNotNull(list.get(position).to_roster_name)) {
			Spanned ret = Html.fromHtml("<font size=\"3\" color=\"blue\">@" + list.get(position).to_roster_name + ": </font>"
					+ "<font size=\"3\" color=\"black\">" + list.get(position).comment + "</font>");
			holder.tvComment.setText(ret);
		} else {
			// Without a target the comment is set as plain text, so no HTML is read.
			holder.tvComment.setText(list.get(position).comment);
		}
        populateLikeView(holder, list.get(position));

        return convertView;
	}
	private class ViewHolder {
		CircleImageView rosterPic;
		TextView rosterName;
		ContentTextView tvComment;
    	ImageView icLike;
    	TextView likeCount;
    	LinearLayout llLike;
		long comment_id;
		TextView animation_applaud_tv;
	}

	/**
	 * Besides the icon, the count text turns red when liked (is_liked == 1) and gray otherwise.
	 */
	private void populateLikeView(ViewHolder holder, Comment mComment) {
		holder.likeCount.setText(""+mComment.like_count);
		if (mComment.is_liked == 1) {
			holder.icLike.setImageResource(R.drawable.vote_like_selected);
			holder.likeCount.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			holder.icLike.setImageResource(R.drawable.vote_like_normal);
			holder.likeCount.setTextColor(context.getResources().getColor(R.color.gray));
		}
	}

	private class OnLikeClickListener implements View.OnClickListener {
		ViewHolder holder;
		public OnLikeClickListener(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// Uses the position from the view's tag at click time, not the one the row had when
			// the listener was made.
			Integer pos = (Integer)v.getTag();
			final Comment mComment = list.get(pos);
			// Logged-out users go to the login screen before anything changes.
			if (!LoginUtils.isLogined(context)) {
				Intent intent = new Intent(context, LoginMobileActivity.class);
				context.startActivity(intent);
				return;
			}
			// Optimistic toggle: the count, flag and icon change first. The response and error
			// callbacks never put them back.
			if (mComment.is_liked == 0) {
				mComment.like_count += 1;
				mComment.is_liked = 1;
				populateLikeView(holder, mComment);
				holder.animation_applaud_tv.setText("+1");
				holder.animation_applaud_tv.setVisibility(View.VISIBLE);
				holder.animation_applaud_tv.startAnimation(animation);
				// The "+1" label is hidden after 1000 ms through the handler made when the adapter
				// was built.
				mUIHandler.postDelayed(
						new Runnable() {
							@Override
							public void run() {
								holder.animation_applaud_tv.setVisibility(View.GONE);
							}
						}, 1000);
				mQueue.add(new AuthRequest(Request.Method.POST, RequestURL.CIRCLE_COMMENT_LIKE, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							new JSONObject(response).getBoolean("result");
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
						map.put("comment_id", "" + mComment.comment_id);

						return map;
					}
				});
			}
			else {
				// Any is_liked value other than 0 counts as liked, so this branch lowers the count
				// and clears the flag.
				mComment.like_count -= 1;
				mComment.is_liked = 0;
				populateLikeView(holder, mComment);
				holder.animation_applaud_tv.setText("-1");
				holder.animation_applaud_tv.setVisibility(View.VISIBLE);
				holder.animation_applaud_tv.startAnimation(unLikeAnimation);
				mUIHandler.postDelayed(
						new Runnable() {
							@Override
							public void run() {
								holder.animation_applaud_tv.setVisibility(View.GONE);
							}
						}, 1000);
				mQueue.add(new AuthRequest(Request.Method.POST, RequestURL.CIRCLE_COMMENT_UNLIKE, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							new JSONObject(response).getBoolean("result");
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
						map.put("comment_id", "" + mComment.comment_id);

						return map;
					}
				});
			}
		}
	}
}
