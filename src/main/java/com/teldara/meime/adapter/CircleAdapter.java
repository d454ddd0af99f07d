/*
 * Binds a feed of Circle posts to list rows, each showing a picture grid, a shortened or full
 * text, view, comment and like counts, and clickable tag chips. setData appends posts and getView
 * fills recycled rows through a ViewHolder. Row, like and tag clicks open other activities, or
 * send like and unlike requests through a request queue shared by every instance. The like state
 * is changed on the Circle object itself, so a rebound row shows the new count. setComment
 * controls whether text is cut short and whether tapping a row opens the comment screen.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldara.meime.R;
import com.teldara.meime.activity.CommentActivity;
import com.teldara.meime.activity.ImagePagerActivity;
import com.teldara.meime.activity.LoginMobileActivity;
import com.teldara.meime.activity.TagSearchResultActivity;
import com.teldara.meime.domain.Circle;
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

public class CircleAdapter extends BaseAdapter {

	/**
	 * Backing rows in display order. setData only appends and only cleanData empties it, so a
	 * refresh must clear before adding.
	 */
	private List<Circle> list ;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Static, so one Volley queue serves every CircleAdapter. It is created by the first
	 * constructor call from the application context, which keeps it from holding on to an
	 * activity.
	 */
	protected static RequestQueue mQueue;
	/**
	 * Created on the thread that builds the adapter. It is used to hide the "+1"/"-1" label one
	 * second after a like click.
	 */
	Handler mUIHandler = new Handler();
	/**
	 * Loaded once and shared by all rows. A new click on any row restarts this same Animation
	 * object.
	 */
	private Animation likeAnimation = null;
	private Animation unLikeAnimation = null;

	private Context context;
	
	/**
	 * False by default: text is cut to 77 characters and tapping a row opens CommentActivity. True
	 * shows the full text and turns those taps into no-ops.
	 */
	private boolean isComment = false;

    /**
     * The animations and the queue need a live Context, so the adapter must be built with one.
     */
    public CircleAdapter(Context context) {
        super();
		list = new ArrayList<Circle>();
		this.context = context;
		likeAnimation = AnimationUtils.loadAnimation(this.context, R.anim.applaud_animation);
		unLikeAnimation = AnimationUtils.loadAnimation(this.context, R.anim.notlike_animation);
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
	}

	/**
	 * Appends without calling notifyDataSetChanged, so the caller must refresh the list view
	 * afterwards.
	 */
	public void setData(List<Circle> data) {
		this.list.addAll(data);
	}
	
	public void cleanData() {
		if (list != null) {
			list.clear();
		}
	}
	
	/**
	 * Returns status_id of the last post. On an empty list it throws IndexOutOfBoundsException, so
	 * call it only after at least one setData with items.
	 */
	public long getID() {
		return list.get(list.size() - 1).status_id;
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
		// The row index doubles as the id, so ids are not stable across cleanData and setData.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        // Only a newly inflated row gets its font, child lookups and listeners. A recycled row
        // reuses all of them through the holder stored in its tag.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.circle_list_cell, null);
			FontHelper.applyFont(context, convertView.findViewById(R.id.circle_cell_bg), "fonts/DroidSansFallback.ttf");
            holder = new ViewHolder();
			holder.llMain = (LinearLayout) convertView.findViewById(R.id.circle_cell_bg);
			holder.animation_applaud_tv = (TextView) convertView.findViewById(R.id.animation_applaud_tv);
            holder.icLike = (ImageView) convertView.findViewById(R.id.circle_cell_like_ic);
            holder.likeCount = (TextView) convertView.findViewById(R.id.circle_cell_like_count_tv);
			holder.llLike = (LinearLayout) convertView.findViewById(R.id.circle_cell_like_ll);
			holder.llLike.setTag(position);
			// Each listener is tied to one holder for the life of the row view. It reads the
			// current position from the view's tag at click time instead of capturing it.
			holder.llLike.setOnClickListener(new OnLikeClickListener(holder));
			// The click passes llMain, whose tag holds the row's current position, so
			// goToCommentActivity can find the post.
			holder.llMain.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					goToCommentActivity(view,isComment);
				}
			});
            holder.readCount = (TextView) convertView.findViewById(R.id.circle_cell_view_count_tv);
            holder.commentCount = (TextView) convertView.findViewById(R.id.circle_cell_comment_count_tv);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.gridview = (NoScrollGridView) convertView.findViewById(R.id.gridview);
			holder.gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			holder.llTags = (LinearLayout) convertView.findViewById(R.id.circle_cell_tags_ll);
			
    		convertView.setTag(holder);
        }
        else {
        	holder = (ViewHolder)convertView.getTag();
        }
		// Must run on every bind. The listeners attached at inflation read these tags, and a
		// recycled row would otherwise act on the post it first showed.
		holder.llLike.setTag(position);
		holder.llMain.setTag(position);

		// The grid shows picurls, but a tap opens the watermark_picurls list at the same index, so
		// the two lists are expected to line up.
		final ArrayList<String> imageUrls = list.get(position).getPicurls();
		final ArrayList<String> watermark_picurls = list.get(position).watermark_picurls;
		if (imageUrls == null || imageUrls.size() == 0) {

			holder.gridview.setVisibility(View.GONE);
		} else {
			holder.gridview.setVisibility(View.VISIBLE);
			// A new grid adapter is built on every bind, so a recycled row never keeps the
			// previous post's pictures.
			NoScrollGridAdapter adapter = new NoScrollGridAdapter(context, imageUrls);
			adapter.setSingleLine();
			holder.gridview.setAdapter(adapter);
		}

		holder.readCount.setText(""+list.get(position).view_count);
		holder.commentCount.setText(""+list.get(position).comment_count);
		if (isComment) {
			holder.tvContent.setText(list.get(position).getText());
		} else {
			// Example: a 100-character text shows characters 0 to 76 followed by "...", 80
			// characters in all. A text of exactly 77 characters is shown unchanged.
			if (list.get(position).getText().length() > 77) {
				String content = list.get(position).getText().substring(0, 77);
				content += "...";
				holder.tvContent.setText(content);
			} else {
				holder.tvContent.setText(list.get(position).getText());
			}
		}
		// Set again on every bind so it captures this post's watermark list. The inner position is
		// the tapped picture's index in the grid, not the row index.
		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				imageBrowser(position, watermark_picurls);
			}
		});

		populateLikeView(holder, list.get(position));
		
		// A recycled row still holds the previous post's tag chips, so they are removed before new
		// ones are added.
		holder.llTags.removeAllViews();
		if (!QArrays.isEmpty(list.get(position).tags)) {
			
			for (int i = 0; i < list.get(position).tags.size(); i++) {
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are raw pixels: 5 on the left and 10 on the right.
				lp.setMargins(5, 0, 10, 0);
				final BrandTextView tvTags = new BrandTextView(context);
				// Each chip's click captures its own trimmed tag text, which
				// TagSearchResultActivity receives as "title".
				final String text = list.get(position).tags.get(i).trim();
				tvTags.setText("  # " + text + "  ");
				tvTags.setTextColor(Color.WHITE);
				tvTags.setLayoutParams(lp);
				tvTags.setBackgroundResource(R.drawable.bg_tag);
				tvTags.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle mBundle = new Bundle();
						mBundle.putString("title", text);
						Intent i = new Intent(context, TagSearchResultActivity.class);
						i.putExtras(mBundle);
						context.startActivity(i);
					}
				});
				holder.llTags.addView(tvTags);
			}
			holder.llTags.setVisibility(View.VISIBLE);
		}

        return convertView;
	}

	/**
	 * Opens the image pager at the tapped index, with the whole URL list passed as the
	 * "image_urls" extra.
	 */
	protected void imageBrowser(int position, ArrayList<String> urls) {

		Intent intent = new Intent(context, ImagePagerActivity.class);

		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);

	}

	private class ViewHolder {
		ImageView rosterPic;
		TextView readCount;
    	TextView commentCount;
    	ImageView icLike;
    	TextView likeCount;
    	LinearLayout llLike;
    	LinearLayout llMain;
    	public NoScrollGridView gridview;
    	TextView tvContent;
    	LinearLayout llTags;
		long status_id;
		TextView animation_applaud_tv;
	}

	/**
	 * Shows the count and picks the selected or normal icon. Only is_liked == 1 counts as liked.
	 */
	private void populateLikeView(ViewHolder holder, Circle mCircle) {
		holder.likeCount.setText(""+mCircle.like_count);
		if (mCircle.is_liked == 1) {
			holder.icLike.setImageResource(R.drawable.like_selected);
		} else {
			holder.icLike.setImageResource(R.drawable.like_normal);
		}
	}

	private class OnLikeClickListener implements View.OnClickListener {
		ViewHolder holder;
		public OnLikeClickListener(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// Uses the position stored in the tag at the last bind, so the click reaches the post
			// currently shown in this row.
			Integer pos = (Integer)v.getTag();
			final Circle mCircle = list.get(pos);
			// A logged-out user is sent to login before any state changes, so no count is touched
			// and no request is sent.
			if (!LoginUtils.isLogined(context)) {
				Intent intent = new Intent(context, LoginMobileActivity.class);
				context.startActivity(intent);
				return;
			}

			// The count and flag change locally before the request is sent. Neither callback puts
			// them back if the server refuses or the network fails.
			if (mCircle.is_liked == 0) {
				mCircle.like_count += 1;
				mCircle.is_liked = 1;
				populateLikeView(holder, mCircle);
				holder.animation_applaud_tv.setText("+1");
				holder.animation_applaud_tv.setVisibility(View.VISIBLE);
				holder.animation_applaud_tv.startAnimation(likeAnimation);
				// Hides the label after 1000 ms. Each click posts its own hide, so rapid clicks
				// can hide a later label early.
				mUIHandler.postDelayed(
						new Runnable() {
							@Override
							public void run() {
								holder.animation_applaud_tv.setVisibility(View.GONE);
							}
						}, 1000);
				mQueue.add(new AuthRequest(Request.Method.POST, RequestURL.CIRCLE_LIKE, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The parsed "result" does not affect the local state. A JSONException is
						// only printed.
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
						map.put("status_id", "" + mCircle.status_id);

						return map;
					}
				});
			}
			else {
				// Any is_liked value other than 0 is treated as liked, so this branch lowers the
				// count and clears the flag.
				mCircle.like_count -= 1;
				mCircle.is_liked = 0;
				populateLikeView(holder, mCircle);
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
				mQueue.add(new AuthRequest(Request.Method.POST, RequestURL.CIRCLE_UNLIKE, new Response.Listener<String>() {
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
						map.put("status_id", "" + mCircle.status_id);

						return map;
					}
				});
			}
		}
	}
	
	/**
	 * Does nothing when isfinish is true. Otherwise v must carry an Integer position tag, as
	 * llMain does after each bind.
	 */
	public void goToCommentActivity(View v, boolean isfinish) {
		if (!isfinish) {
			Integer pos = (Integer)v.getTag();
	        final Circle mCircle = list.get(pos);
	        
			Intent intent = new Intent(context, CommentActivity.class);

			intent.putExtra("circle", mCircle);
			context.startActivity(intent);
		}
	}

	public boolean isComment() {
		return isComment;
	}

	/**
	 * Read on every getView, so the caller must refresh the list for a change to show on rows
	 * already displayed.
	 */
	public void setComment(boolean isComment) {
		this.isComment = isComment;
	}
}
