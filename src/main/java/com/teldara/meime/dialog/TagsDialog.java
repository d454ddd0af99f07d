/*
 * Builds the tag-entry dialog. Builder.create inflates the layout, sizes the window to 90 percent
 * of the display width, requests hot tags into the dialog's own row, and wires the cancel and
 * submit buttons. On submit, a trimmed, non-empty tag of at most 10 characters becomes a chip in
 * the caller's layout and is added to the PublishInfo singleton. Tapping that chip later asks for
 * confirmation and takes it out of both.
 */
package com.teldara.meime.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.teldara.meime.R;
import com.teldara.meime.domain.PublishInfo;
import com.teldara.meime.domain.response.RequestURL;
import com.teldara.meime.utils.CommonUtil;
import com.teldara.meime.utils.net.AuthRequest;

import java.util.ArrayList;
import java.util.List;

public class TagsDialog extends Dialog {
	/**
	 * All dialogs share this queue, which the first Builder makes on the application context.
	 * loadHotTags needs a Builder to exist first, or mQueue is still null.
	 */
	protected static RequestQueue mQueue;
	
	public TagsDialog(Context context) {
		super(context);
	}

	public TagsDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * create stores llTag in activityLlTag, and the submit handler reads that field only when
	 * clicked, so it uses whatever layout the latest create call set.
	 */
	public static class Builder {
		
		private Activity activity;
		private LinearLayout activityLlTag;

		public Builder(Activity activity) {
			this.activity = activity;
			if (mQueue == null)
				mQueue = Volley.newRequestQueue(activity.getApplicationContext());
		}

		public TagsDialog create(LinearLayout llTag) {
			this.activityLlTag = llTag;
			
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is inflated with no parent, so its root layout params are ignored and the
			// MATCH_PARENT by WRAP_CONTENT params given here apply.
			final TagsDialog dialog = new TagsDialog(activity, R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_tags, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			WindowManager wm = activity.getWindowManager();
			Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// Width is 90 percent of the display width in pixels, truncated: a 1080-pixel-wide
			// display gives 972.
			lp.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
			dialog.getWindow().setAttributes(lp);
			dialog.setContentView(layout);

			final EditText editText = (EditText) layout.findViewById(R.id.dialog_tags_input);
															
			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			LinearLayout dialogLlTags = (LinearLayout) layout.findViewById(R.id.ll_dialog_tag_tags1);
			// Hot tags arrive asynchronously, so their chips are added to dialogLlTags after the
			// request returns, possibly once the dialog is already showing.
			loadHotTags(dialog, dialogLlTags,activity,editText);
			
			// 取消按钮
			layout.findViewById(R.id.dialog_tags_cancel).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			// 提交按钮
			layout.findViewById(R.id.dialog_tags_ok).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Input is trimmed first, so spaces alone count as empty, and '  abc
							// ' becomes 'abc' before the length check.
							String tagString = editText.getText().toString().trim();
							// Rejected input shows a toast and leaves the dialog open; a tag of 11
							// characters fails the length check, while one of exactly 10 passes.
							if (!CommonUtil.isNotNull(tagString))
								Toast.makeText(activity, "标签不能为空亲",
										Toast.LENGTH_SHORT).show();
							else if (tagString.length() > 10)
								Toast.makeText(activity, "标签长度不能超过10个字",
										Toast.LENGTH_SHORT).show();
							else {
								// llTag and activityLlTag are the same layout passed to create.
								llTag.setVisibility(View.VISIBLE);
								addTagAndActivityShow(activityLlTag, tagString, activity);
								PublishInfo.getInstance().addTag(tagString);
								dialog.dismiss();
							}

						}
					});
								
			return dialog;
		}
	}

	
    /**
     * Appends a green chip reading ' #tag ' to llTag, with margins of 5 pixels on the left and 10
     * on the right. Tapping the chip opens a confirmation dialog: confirming hides it and removes
     * the tag from PublishInfo, while cancelling changes nothing.
     */
    public static void addTagAndActivityShow(LinearLayout llTag, final String tag,
			final Context context) {
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 0, 10, 0);

		final TextView tvTags = new TextView(context);
		tvTags.setText(" #" + tag +" ");
		tvTags.setTextColor(Color.GREEN);
		tvTags.setLayoutParams(params);
		tvTags.setBackgroundResource(R.drawable.bg_tag);
		tvTags.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Dialog alertDialog = new AlertDialog.Builder(context).
				        setTitle("您确定删除该标签吗？").
				        setIcon(R.drawable.ic_launcher).
				        setPositiveButton("确定", new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				            	// The chip is only set to GONE, not removed, so it stays a child
				            	// of llTag.
				            	tvTags.setVisibility(View.GONE);
				            	// removeTag gets the tag as it was passed in, not the chip text
				            	// with its ' #' prefix and spaces.
				            	PublishInfo.getInstance().removeTag(tag);
				            }
				        }).
				        setNegativeButton("取消", new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {

				            }
				        }).
				        create();
				alertDialog.show();
			}
		});

		llTag.addView(tvTags);
	}
    /**
     * Shared across dialogs and replaced with a new list by each hot-tag response.
     */
    static  List<String> hotTags = new ArrayList<String>();
	/**
	 * Appends a hot-tag chip to the dialog's row. Tapping it only copies the tag into the input
	 * box and changes the chip's background; nothing reaches PublishInfo until submit.
	 */
	public static void addTagAndDialogShow(final TagsDialog dialog, LinearLayout llTag, final String tag,
			final Context context,final EditText editText) {
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 0, 10, 0);

		final TextView tvTags = new TextView(context);
		tvTags.setText("   " + tag +"   ");
		tvTags.setTextColor(Color.GREEN);
		tvTags.setLayoutParams(params);
		tvTags.setBackgroundResource(R.drawable.bg_tag);
		tvTags.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editText.setText(tag);
				tvTags.setBackgroundResource(R.drawable.project);
			}
		});

		llTag.addView(tvTags);
	}
	 
	
	 /**
	  * Posts to RequestURL.HOT_TAGS through the shared queue. On response it reads the
	  * 'hot_querys' field of the JSON object as an array of strings and adds a chip for each of
	  * the first five.
	  */
	 public static void loadHotTags(final TagsDialog dialog, final LinearLayout lltags, final Context context, final EditText editText){

			mQueue.add(new AuthRequest(Method.POST,
					RequestURL.HOT_TAGS, new Response.Listener<String>() {
						public void onResponse(String s) {
							JSONObject	jsonObject = JSON.parseObject(s);
							
							hotTags = JSONObject.parseArray(jsonObject.getString("hot_querys"), String.class);
							
							// 最多显示5个热门标签
							 for (int i = 0; i < hotTags.size(); i++) {
								 // Caps the chips at five: with eight hot tags, indices 0 to 4 are
								 // added and the loop stops at 5; with three, all three are added.
								 if (i == 5){
									 break;
								 }
								 String tag = hotTags.get(i);
								 addTagAndDialogShow(dialog, lltags, tag, context,editText); 
							}
							
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError volleyError) {
							
						}
					}));
			
		}
}
