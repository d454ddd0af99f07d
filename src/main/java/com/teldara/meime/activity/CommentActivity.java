/*
 * Detail screen for one circle post and its comments. Startup reads the Circle from the "circle"
 * extra, builds the views, and requests the post details and the first page of comments. Comment
 * pages are fetched ten at a time, using the last loaded comment_id as the cursor. They accumulate
 * in list, and the comment ListView is then resized to show every row. Sending a comment posts it
 * to the post's author, or to whichever commenter row was last tapped. A successful reply is
 * routed through mUIHandler, which prepends the comment, bumps the count and refreshes the result
 * returned to the caller. The overflow popup offers report and share, plus delete when the stored
 * uid owns the post.
 */
package com.teldara.meime.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.teldara.meime.R;
import com.teldara.meime.adapter.CircleAdapter;
import com.teldara.meime.adapter.CommentAdapter;
import com.teldara.meime.domain.Circle;
import com.teldara.meime.domain.Comment;
import com.teldara.meime.domain.response.CircleDetailResult;
import com.teldara.meime.domain.response.CommentResult;
import com.teldara.meime.domain.response.RequestURL;
import com.teldara.meime.domain.response.ResultUtils;
import com.teldara.meime.domain.response.ServiceMap;
import com.teldara.meime.utils.CommonUtil;
import com.teldara.meime.utils.FontHelper;
import com.teldara.meime.utils.QLog;
import com.teldara.meime.utils.ShareUtils;
import com.teldara.meime.utils.net.AuthRequest;
import com.teldara.meime.utils.net.NetUtil;
import com.teldara.meime.utils.sqlite.StaticStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentActivity extends BaseActivity {

	private CircleAdapter circleAdapter;
	private ListView topLv;
	private CommentAdapter commentAdapter;
	private ListView cmtLv;
	private ImageView icMore;
	private Button send;
	private EditText editText;
	private InputMethodManager imm;
	private Circle circle;
	private CommentResult commentResult;
	/**
	 * Recipient for the next comment, sent as "to_uid". It starts as the post's author and changes
	 * when a comment row is tapped. It is never reset after sending, so later comments go to the
	 * same person until another row is tapped.
	 */
	private long fromUid;
	private LinearLayout llSofa;
	private TextView louZhu;
	private TextView tvMore, tvDel;
	/**
	 * Every comment loaded so far, newest sent comments first. The adapter is always refilled from
	 * this list rather than from a single page.
	 */
	private ArrayList<Comment> list;
	private static final int WHAT_LOAD_OK = 0x00000001;
	private static final int ON_COMMENT_NEW = 0x000000C1;
	private static final int ON_EMOJI_CHANGE = 0x000000C5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QLog.e("CommentActivity", "CommentActivity进入");
		setContentView(R.layout.act_comment);
		
		FontHelper.applyFont(this,
				findViewById(R.id.ll_act_comment), "fonts/DroidSansFallback.ttf");
		circle = (Circle) getIntent().getSerializableExtra("circle");
		// The "circle" extra is required: a missing extra makes circle null and this line throws.
		fromUid = circle.user_id;
		list = new ArrayList<Comment>(); 
		QLog.e("CommentActivity", "CommentActivity进入1");
		initView();
		QLog.e("CommentActivity", "CommentActivity进入2");
		if (!NetUtil.isNetworkAvailable(this)) {
			showToast("请检查网络", R.id.framelayout_comment);
		} else {
			loadCommentData(0);	
		}
	}

	
	/**
	 * Paged fetch: cursor 0 means the first page, and any other value is the comment_id of the
	 * last loaded comment, passed in by the more button. Each request asks for count 10.
	 */
	private void loadCommentData(final long cursor) {
		onShowProgressDlg();
		mQueue.add(new AuthRequest(Method.POST,
				RequestURL.COMMENT_LIST, new Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						cancelProgressDlg();
						// If the reply cannot be turned into a CommentResult, the method returns
						// with the dialog already closed and the list unchanged.
						commentResult = (CommentResult) ResultUtils.getResult(
								ServiceMap.COMMENT_LIST, arg0);
						if (commentResult == null) {
							return;
						}
						// On the first page the adapter is emptied. If that page holds no
						// comments, the sofa placeholder is shown and nothing else changes.
						if(cursor==0){
							commentAdapter.cleanData();
							if (commentResult.comments.size() == 0) {
								llSofa.setVisibility(View.VISIBLE);
								return;
							}
						}
						// A full page means more may exist. A page of 10 shows the more button; a
						// page of 7 hides it, since the server had fewer left.
						if (commentResult.comments.size() >= 10) {
							tvMore.setVisibility(View.VISIBLE);
						} else {
							tvMore.setVisibility(View.GONE);
						}
						list.addAll(commentResult.comments);
						// The adapter is cleared and given the whole accumulated list each time,
						// so rows are not added twice. The list is then re-measured so the
						// ListView grows to fit.
						commentAdapter.cleanData();
						commentAdapter.setData(list);
						commentAdapter.notifyDataSetChanged();
						populateHeight(list.size());
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						cancelProgressDlg();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("status_id", "" + circle.status_id);
				map.put("cursor", "" + cursor);
				map.put("count", "10");
				return map;
			}
		});
	}

	/**
	 * Fetches the server's current copy of the post. This request opens no dialog of its own but
	 * does cancel one, so it may close the dialog opened by loadCommentData if it answers first.
	 */
	private void loadDetailData(){
		mQueue.add(new AuthRequest(Method.POST,
				RequestURL.CIRCLE_DETAIL, new Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						cancelProgressDlg();
						CircleDetailResult circleDetailResult = (CircleDetailResult) ResultUtils
								.getResult(ServiceMap.CIRCLE_DETAIL,arg0);
						List<Circle> list = new ArrayList<Circle>();
						list.add(circleDetailResult.circle);
						// The fetched post replaces the one from the intent. From here on, the
						// status_id, roster_name and comment_count come from the server copy, and
						// setCountResult reports that count to the caller at once.
						circle = circleDetailResult.circle;
						setCountResult();
						circleAdapter.setComment(true);
						louZhu.setText(circle.roster_name);
						circleAdapter.cleanData();
						circleAdapter.setData(list);
						topLv.setAdapter(circleAdapter);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						cancelProgressDlg();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("status_id", "" + circle.status_id);
				return map;
			}
		});
	}
	
	private void initView() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		louZhu = (TextView) findViewById(R.id.act_comment_louzhu_name);
		editText = (EditText) findViewById(R.id.comment_input);
		send = (Button) findViewById(R.id.chat_footer_sendtext);
		tvMore = (TextView) findViewById(R.id.tv_comment_more);
		tvMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The cursor is the id of the last element of list. Sent comments are prepended,
				// so they do not affect this cursor.
				loadCommentData(list.get(list.size()-1).comment_id);
			}
		});
		findViewById(R.id.mycenter_back_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed before sending. The keyboard is hidden right away, without
				// waiting for the reply.
				sendComment(editText.getEditableText().toString().trim());
				hideKeyboardAndEmoji();
			}
		});

		icMore = (ImageView) findViewById(R.id.comment_more);
		icMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow();
			}
		});

		llSofa = (LinearLayout) findViewById(R.id.nocomment_sofa);

		topLv = (ListView) findViewById(R.id.comment_singlelist);
		topLv.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Only ACTION_MOVE is consumed, so the single-post list cannot be scrolled or
				// dragged. Taps and other actions still reach the ListView.
				boolean isTouch = false;
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_MOVE:
					isTouch = true;
					break;

				default:
					break;
				}
				return isTouch;
			}
		});

		cmtLv = (ListView) findViewById(R.id.comment_cmt_list);
		cmtLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// The index is checked against list because a position at or beyond the loaded
				// comments has no Comment to reply to.
				if (index < list.size()) {
					editText.setHint("匿名回复["
							+ list.get(index).from_roster_name + "]:");
					editText.setHintTextColor(Color.GRAY);
					// Later sends now go to this commenter. The hint names them, and the keyboard
					// is opened on the input field.
					fromUid = list.get(index).from_uid;
					InputMethodManager im = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
					im.showSoftInput(editText, 0);
				}
			}
		});
		louZhu.setText(circle.roster_name);
		circleAdapter = new CircleAdapter(this);
		// loadDetailData is queued before commentAdapter exists. Its callback uses only
		// circleAdapter, which is created just above.
		loadDetailData();
		commentAdapter = new CommentAdapter(CommentActivity.this);
		cmtLv.setAdapter(commentAdapter);
	}

	/**
	 * Sets the ListView height to the sum of its rows. Each of the first position rows is inflated
	 * through the adapter, measured at the list's exact width with an unconstrained height, and
	 * counted with one divider. For example, three 100px rows with a 2px divider give 306px. An
	 * empty list hides the view instead.
	 */
	private void populateHeight(int position) {
		if (list.isEmpty()) {
			cmtLv.setVisibility(View.GONE);
		} else {
			llSofa.setVisibility(View.GONE);
			cmtLv.setVisibility(View.VISIBLE);
			int totalHeight = 0;
			int widthSpec = View.MeasureSpec.makeMeasureSpec(cmtLv.getWidth(), View.MeasureSpec.EXACTLY);
			for (int i = 0; i < position; i++) {
				View listItem = commentAdapter.getView(i, null, cmtLv);
				// A height spec of 0 is MeasureSpec.UNSPECIFIED, so each row reports its natural
				// height.
				listItem.measure(widthSpec, 0);
				totalHeight += listItem.getMeasuredHeight()
						+ cmtLv.getDividerHeight();
			}

			ViewGroup.LayoutParams params = cmtLv.getLayoutParams();
			params.height = totalHeight;
			cmtLv.setLayoutParams(params);
			cmtLv.requestLayout();
		}
	}

	/**
	 * 评论返回: the row's "position" from the intent and the comment total this screen knows, for
	 * HomePageFragment.onActivityResult.
	 */
	private void setCountResult() {
		// Called after the detail load and after every new comment, so the result the caller
		// receives always carries the latest count. Position defaults to 0 when the extra is
		// absent.
		Bundle bundle = new Bundle();
		bundle.putInt("position", getIntent().getIntExtra("position", 0));
		bundle.putInt("count", circle.comment_count);
		setResult(RESULT_OK, new Intent().putExtra("bundle", bundle));
	}

	/**
	 * Rounds to the nearest pixel. At density 1.5, 10dp gives 15.0 + 0.5 = 15.5, which truncates
	 * to 15; at density 1.33, 10dp gives 13.8, which becomes 14.
	 */
	public int dp2px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	@SuppressLint("HandlerLeak")
	public Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ON_COMMENT_NEW:
				Comment comment = (Comment) msg.obj;
				circle.comment_count++;
				setCountResult();
				circleAdapter.notifyDataSetChanged();
				if (commentResult != null) {
					commentResult.comments.add(0, comment);
				}
				commentAdapter.cleanData();
				
				list.add(0, comment);
				commentAdapter.setData(list);
				commentAdapter.notifyDataSetChanged();
				populateHeight(list.size()); 
				break;
			default:
			}
		}
	};

	private void sendComment(final String sendStr) {
		mQueue.add(new AuthRequest(Method.POST,
				RequestURL.PUBLISH_COMMENT, new Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						Comment comment;
						try {
							// The reply is parsed straight into a Comment with fastjson. A
							// comment_id of 0, or a null result, counts as failure. The input
							// field is cleared whenever parsing succeeds, even on failure.
							comment = JSONObject.parseObject(arg0,
									Comment.class);
							editText.setText("");
							if (comment != null && comment.comment_id != 0) {
								// The new comment is handed to mUIHandler rather than added here,
								// so every list update goes through the ON_COMMENT_NEW path.
								Message msg = mUIHandler
										.obtainMessage(ON_COMMENT_NEW);
								Toast.makeText(CommentActivity.this, "评论成功",
										Toast.LENGTH_SHORT).show();
								msg.obj = comment;
								msg.sendToTarget();
							} else {
								Toast.makeText(CommentActivity.this, "出错了",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						QLog.e("JSON", arg0.toString());
						Toast.makeText(CommentActivity.this, "出错了",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("status_id", "" + circle.status_id);
				map.put("text", "" + sendStr);
				// to_uid is the current fromUid, which is the post author unless a comment row was
				// tapped.
				map.put("to_uid", "" + fromUid);
				return map;
			}
		});
	}

	/**
	 * Sets the window's soft-input mode to hidden with resize and closes the keyboard for the
	 * window that holds the send button.
	 */
	private void hideKeyboardAndEmoji() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		imm.hideSoftInputFromWindow(send.getWindowToken(), 0);
	}

	/**
	 * Builds a new focusable popup on every tap, anchored under the more icon and shifted 10px
	 * left. The transparent background drawable lets taps outside or the back key dismiss it.
	 */
	public void showPopupWindow() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView = (ViewGroup) mLayoutInflater.inflate(
				R.layout.comment_more, null, true);
		PopupWindow pw = new PopupWindow(menuView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.setOutsideTouchable(false);
		pw.showAsDropDown(icMore, -10, 0);
		pw.update();
		TextView tv = (TextView) menuView.findViewById(R.id.comment_more_report);
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("name", circle.roster_name);
				bundle.putInt("type", 10000);
				Intent intents = new Intent(CommentActivity.this,
						SuggestionFeedBackActivity.class);
				intents.putExtras(bundle);
				startActivity(intents);
			}
		});
		menuView.findViewById(R.id.comment_more_share).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						ShareUtils.getInstance().showCircleShare(getContext(),
								circle);
					}
				});
		// Delete is offered only when a uid is stored and it equals the post's user_id as a
		// decimal string. Otherwise the delete view keeps its layout default.
		if(CommonUtil.isNotNull(StaticStore.getWejoyUid(this))&&TextUtils.equals(StaticStore.getWejoyUid(this),circle.user_id+"")){
			tvDel=(TextView) menuView.findViewById(R.id.comment_more_del);
			tvDel.setVisibility(View.VISIBLE);
			tvDel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Dialog alertDialog = new AlertDialog.Builder(CommentActivity.this).
							setTitle("您确定删除该条信息吗？").
							setIcon(R.drawable.ic_launcher).
							setPositiveButton("确定", new DialogInterface.OnClickListener() {  
				             @Override  
				             public void onClick(DialogInterface dialog, int which) {
				            	// Deletion runs only after the dialog's confirm button. A true
				            	// "result" closes this screen; a false one shows the whole reply
				            	// in a toast; unparseable JSON is only printed.
				            	mQueue.add(new AuthRequest(Method.POST,
				        				RequestURL.DELETE_MY_CIRCLE, new Listener<String>() {
				        					@Override
				        					public void onResponse(String arg0) {
				        						org.json.JSONObject jsonObject;
												try {
													jsonObject = new org.json.JSONObject(arg0);
													boolean result=jsonObject.getBoolean("result");
													if(result){
														finish();
														Toast.makeText(CommentActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
													}else{
														Toast.makeText(CommentActivity.this, "出错了---"+jsonObject.toString(), Toast.LENGTH_SHORT).show();
													}
												} catch (org.json.JSONException e) {
													e.printStackTrace();
												}
				        					}
				        				}, new ErrorListener() {
				        					@Override
				        					public void onErrorResponse(VolleyError arg0) {
				        						Toast.makeText(CommentActivity.this, "出错了", Toast.LENGTH_SHORT).show();
				        					}
				        				}) {
				        			@Override
				        			protected Map<String, String> getParams() throws AuthFailureError {
				        				Map<String, String> map = new HashMap<String, String>();
				        				map.put("status_id", "" + circle.status_id);
				        				return map;
				        			}
				        		});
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
		}
		

	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
}
