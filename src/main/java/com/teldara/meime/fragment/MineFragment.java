/*
 * Shows the stored user's avatar and name, sends taps on its rows to other screens, and lets the
 * user replace the avatar. Every row except settings first sends signed-out users to the login
 * screen. An avatar change runs as a chain of activity results: the camera (request 1) or the
 * gallery (request 2) yields an image, the crop screen (request 3) returns a bitmap, and that
 * bitmap is saved as a JPEG, uploaded on a worker thread and saved to the profile through
 * updateProfile. photoUri links the camera launch to its result and is kept in saved state.
 * EventBus events for login, logout and name changes update the views between registering in
 * onActivityCreated and unregistering in onDestroy.
 */
package com.teldara.meime.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.teldara.meime.R;
import com.teldara.meime.activity.FixNameActivity;
import com.teldara.meime.activity.LoginMobileActivity;
import com.teldara.meime.activity.MyCollectActivity;
import com.teldara.meime.activity.MyJoinActivity;
import com.teldara.meime.activity.MyPublishActivity;
import com.teldara.meime.activity.MySettingActivity;
import com.teldara.meime.domain.EventBusFixName;
import com.teldara.meime.domain.User;
import com.teldara.meime.domain.response.RequestURL;
import com.teldara.meime.menu.ChangeHead;
import com.teldara.meime.utils.CommonUtil;
import com.teldara.meime.utils.FontHelper;
import com.teldara.meime.utils.LoginUtils;
import com.teldara.meime.utils.QLog;
import com.teldara.meime.utils.net.AuthRequest;
import com.teldara.meime.utils.net.HTTPParameters;
import com.teldara.meime.utils.net.HttpCore;
import com.teldara.meime.utils.net.HttpCoreUtils;
import com.teldara.meime.utils.sqlite.SqliteStore;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心， tab
 */
public class MineFragment extends BaseFragment {
	private TextView mName;
	private ScrollView mScrollview;
	private ImageView mFace;

	/**
	 * Built in init and anchored on the scroll view, so it exists only after onActivityCreated.
	 * thisUser is null when no user is stored locally.
	 */
	private ChangeHead changeHead;
	private User thisUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View mineLayout = inflater.inflate(R.layout.frg_mine, container,
				false);
		FontHelper.applyFont(getActivity(), mineLayout.findViewById(R.id.ll_fra_mine),
				"fonts/DroidSansFallback.ttf"); // font from assets: assets/fonts/DroidSansFallback.ttf
		return mineLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera row so that the request-1 result can still read it if the activity
		// was recreated while the camera was open.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
	}

	/** The camera's row survives the app being killed while the camera is open. */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run before init, because init reads mScrollview.
		EventBus.getDefault().register(this);
		initView();
		init();
	}

	private void initView() {
		thisUser = SqliteStore.INSTANCE.getThisUser(getActivity());
		// Views are found through the activity, which works here because the fragment's view is
		// already attached by onActivityCreated.
		mScrollview = (ScrollView) getActivity().findViewById(R.id.myscrollView);
		mFace = (ImageView) getActivity().findViewById(R.id.iv_myface);
		RelativeLayout mSetting = (RelativeLayout) getActivity().findViewById(R.id.my_setting);
		RelativeLayout mQuestion = (RelativeLayout) getActivity().findViewById(R.id.my_question);
		RelativeLayout mMyPublish = (RelativeLayout) getActivity().findViewById(R.id.mypublish);
		RelativeLayout mMyCollect = (RelativeLayout) getActivity().findViewById(R.id.my_collect);
		RelativeLayout mMyJoin = (RelativeLayout) getActivity().findViewById(R.id.myjoin);

		mName = (TextView) getActivity().findViewById(R.id.my_name);
		// With no stored user, the avatar and name keep the defaults set in the layout.
		if (thisUser != null) {
			if (!TextUtils.isEmpty(thisUser.user_profile_pic))
				imageLoader.displayImage(thisUser.user_profile_pic, mFace, CommonUtil.getRoundedUserFaceImageOptions());
			if (!TextUtils.isEmpty(thisUser.username))
				mName.setText(thisUser.username);
		}

		// The fragment is the listener for all seven views, and onClick picks the action by view
		// id.
		mFace.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		mQuestion.setOnClickListener(this);
		mName.setOnClickListener(this);
		mMyPublish.setOnClickListener(this);
		mMyJoin.setOnClickListener(this);
		mMyCollect.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void init() {
		changeHead = new ChangeHead();
		changeHead.showOnView = mScrollview;
		// Handed to the popup menu in onClick when the avatar is tapped, and dismisses that menu
		// after either choice.
		itemsOnClick = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.item_popupwindows_camera:
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						ContentValues values = new ContentValues();
						values.put(Media.TITLE, CommonUtil.getTempFileName());
						// Creates an empty MediaStore row for the camera to write into through
						// EXTRA_OUTPUT, so the result intent may carry no image and case 1 reads
						// the file path back from this row.
						photoUri = getActivity().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
						//调用android自带的照相机
						startActivityForResult(intent, 1);
						changeHead.dismissPop();
						break;
					case R.id.item_popupwindows_Photo:
						Intent i = new Intent();
						i.setType("image/*");
						i.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(i, 2);
						changeHead.dismissPop();
						break;
				}
			}
		};
	}

	private Uri photoUri;
	private View.OnClickListener itemsOnClick;
	private String attachPath;

	/**
	 * With return-data set to true, the crop screen returns the cropped bitmap in the result
	 * extras under "data", which case 3 reads. Both callers ask for a 1:1 crop scaled to 150×150
	 * pixels.
	 */
	public void startPhotoZoom(Uri uri, int aspectX, int aspectY, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);// 剪裁框的宽高比例
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("outputX", outputX);// 输出截图的宽高
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * If the resolver returns no cursor, the URI's own path is used, as for file URIs that are not
	 * backed by MediaStore. A provider without a data column or without the row gives null.
	 */
	private String getContentFilePath(Uri contentUri) {
		String fileName = null;
		String[] projection = {Media.DATA};
		// managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
		Cursor cur = getActivity().managedQuery(contentUri, projection, null, null, null);
		if (cur != null) {
			// getColumnIndex returns -1 when the provider has no data column, and the path then
			// stays null.
			int column_index = cur.getColumnIndex(Media.DATA);
			if (column_index >= 0 && cur.moveToFirst())
				fileName = cur.getString(column_index);
		} else {
			fileName = contentUri.getPath();
		}

		return fileName;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Cursor cursor;
		switch (requestCode){
			case 1:
				if (resultCode == getActivity().RESULT_OK) {
					String[] projection = {MediaStore.Images.Media.DATA};
					// Queries the row created before the camera launch, whose data column holds
					// the path of the photo the camera saved.
					cursor = getActivity().managedQuery(photoUri, projection, null, null, null);
					if(cursor!=null){
						int column_index = cursor.getColumnIndexOrThrow(projection[0]);
						cursor.moveToFirst();
						attachPath= cursor.getString(column_index);
					}
					File file=new File(attachPath);
					// Arguments 1,1,150,150 give a square crop box and a 150-pixel square output.
					startPhotoZoom(Uri.fromFile(file),1,1,150,150);
				}
				break;
			case 2:
				if (resultCode == getActivity().RESULT_OK) {
					Uri selectedImageUri = data.getData();
					if (null != selectedImageUri) {
						String path = getContentFilePath(selectedImageUri);
						attachPath=path;
						// Without a file path, the crop reads the picture through the provider's URI.
						startPhotoZoom(path != null ? Uri.fromFile(new File(path)) : selectedImageUri,1,1,150,150);
					}
				}
				break;
			case 3:
				if (resultCode == getActivity().RESULT_OK) {
					Bundle mBundle = data.getExtras();
					// The cropped bitmap is present only because startPhotoZoom set return-data.
					Bitmap mBitmap = mBundle.getParcelable("data");
					if (mBitmap != null) {
						File cacheDir = StorageUtils.getOwnCacheDirectory(getActivity(), "luckyclub/Cache");
						// The cache path is joined with "/" to a temporary name from CommonUtil.
						String filepath = cacheDir.getPath()+"/"+ CommonUtil.getTempFileName();
						FileOutputStream fOut = null;
						try {
							fOut = new FileOutputStream(filepath);
							// Quality 100 is the highest JPEG quality. getMiddleHead only queues
							// the upload on the pool and returns at once.
							mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
							//上传头像 并返回中等缩略图
							getMiddleHead(filepath);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							if (fOut != null) {
								try {
									fOut.flush();
									fOut.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				break;
		}
	}

	/**
	 * Keeps the blocking file upload off the main thread. If verify fails, nothing else happens
	 * and the displayed avatar is left unchanged.
	 */
	private void getMiddleHead(final String filepath) {
		CommonUtil.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				HTTPParameters httpParams = HttpCoreUtils.createHTTPParameters();
				HttpCore.HttpResult httpResult = HttpCoreUtils.sendFileHttpReq(RequestURL.POST_PIC, getActivity(), httpParams, filepath);
				if (httpResult.verify()) {
					QLog.d("MineLog", httpResult.result);
					JSONObject json = JSON.parseObject(httpResult.result);
					// The server's "thumbnail_middle" URL, not the local file, becomes the new
					// profile picture value.
					String middle = json.getString("thumbnail_middle");
					// Called from the pool thread, but it only adds a request to the Volley queue.
					// Volley delivers onResponse on the main thread, so the views can be updated
					// there.
					updateProfile("user_profile_pic", middle, 1);
				}
			}
		});
	}

	/**
	 * type 1 updates the avatar and any other value updates the name. field_name and field_value
	 * are sent as POST form parameters.
	 */
	private void updateProfile(final String field_name, final String field_value, final int type) {
		// 修改服务器资料
		mQueue.add(new AuthRequest(Request.Method.POST, RequestURL.UPDATE,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				QLog.d("MineLog", response);
				JSONObject jObject = JSON.parseObject(response);
				// Both fields are read from the response, but only the one chosen by type is
				// applied, and then the whole user record is saved to SQLite.
				String pic = jObject.getString("user_profile_pic");
				String  username = jObject.getString("username");
				if (type==1){
					imageLoader.displayImage(pic,mFace,CommonUtil.getRoundedUserFaceImageOptions());
					thisUser.user_profile_pic = pic;
				}else {
					mName.setText(username);
					thisUser.username = username;
				}
				SqliteStore.INSTANCE.setUser(thisUser, getActivity());

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The failure message is shown in the view mine_show, and the local user is not
				// changed.
				showToast("网络不给力，小美加载不粗来",R.id.mine_show);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("field_name", field_name);
				map.put("field_value", field_value);
				return map;
			}
		});
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.iv_myface: // 头像
				if (!LoginUtils.isLogined(getActivity())) {
					qStartActivity(LoginMobileActivity.class);
					return;
				}
				// The popup offering camera or gallery opens only for signed-in users.
				changeHead.showPopMenu(getActivity(),itemsOnClick);
				break;
			case R.id.my_name:
				if (!LoginUtils.isLogined(getActivity())) {
					qStartActivity(LoginMobileActivity.class);
				}else {
					// myBundle is reused for every launch, so once the name row has been tapped,
					// the later publish, join and collect launches also carry "name".
					myBundle.putString("name",mName.getText().toString());
					qStartActivity(FixNameActivity.class,myBundle);
				}
				break;
			case R.id.my_question://服务
				if (!LoginUtils.isLogined(getActivity())) {
					qStartActivity(LoginMobileActivity.class);
					return;
				}
				CommonUtil.openMeiQia();
				break;
			case R.id.mypublish://我的发表
				if (!LoginUtils.isLogined(getActivity())) {
					qStartActivity(LoginMobileActivity.class);
					return;
				}
				qStartActivity(MyPublishActivity.class,myBundle);
				break;
			case R.id.myjoin://我的参与
				if (!LoginUtils.isLogined(getActivity())) {
					qStartActivity(LoginMobileActivity.class);
					return;
				}
				qStartActivity(MyJoinActivity.class,myBundle);
				break;
			case R.id.my_collect://我的收藏
				if (!LoginUtils.isLogined(getActivity())) {
					qStartActivity(LoginMobileActivity.class);
					return;
				}
				qStartActivity(MyCollectActivity.class,myBundle);
				break;
			case R.id.my_setting: // 设置
				// Settings is the only row that opens without a login check.
				qStartActivity(MySettingActivity.class);
				break;
		}
	}


	// event bus 通信
	// 登陆
	public void onEvent(User user) {
		// With this EventBus, onEvent runs on the thread that posted the event. A User event
		// replaces the cached user and refreshes both views.
		thisUser = user;
		imageLoader.displayImage(user.user_profile_pic, mFace, CommonUtil.getRoundedUserFaceImageOptions());
		mName.setText(user.username);
	}

	// 退出
	public void onEvent(String action) {
		// Any String event resets the avatar and name, whatever its value, because the action
		// parameter is never read.
		mFace.setImageResource(R.drawable.default_avatar_round);
		mName.setText("小美");
	}

	// 修改昵称
	public void onEvent(EventBusFixName event){
		// A name change is forwarded to the server as type 2, and mName is updated only when the
		// server responds.
		updateProfile("username", event.name, 2);
	}

	// 友盟统计 开始{
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen"); // 保证 onPageEnd 在onPause 之前调用,因为
		// onPause 中会保存信息
	}

	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so each period the screen is visible is counted under
		// "MainScreen".
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	// 友盟统计 结束}

}
