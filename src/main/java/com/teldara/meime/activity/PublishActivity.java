/*
 * Builds a post from text, tags and picked photos, then uploads everything as one multipart POST.
 * The draft lives in the shared PublishInfo singleton (pathlist, tags, textString), so it survives
 * trips to the album picker or camera. onCreate appends any "files" extra to pathlist and rebuilds
 * the thumbnails and tag views from the draft. onPause saves the text and onResume puts it back.
 * Camera shots are written to a MediaStore row whose file path is read back in onActivityResult.
 * The draft is reset with init() only on cancel or after a successful upload.
 */
package com.teldara.meime.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.umeng.analytics.MobclickAgent;
import com.teldara.meime.MainApp;
import com.teldara.meime.R;
import com.teldara.meime.dialog.DialogUtil;
import com.teldara.meime.dialog.TagsDialog;
import com.teldara.meime.domain.PublishInfo;
import com.teldara.meime.domain.response.RequestURL;
import com.teldara.meime.menu.ChangeHead;
import com.teldara.meime.selectimgs.ImgCallBack;
import com.teldara.meime.selectimgs.ImgFileListActivity;
import com.teldara.meime.selectimgs.ImgUtil;
import com.teldara.meime.utils.FontHelper;
import com.teldara.meime.utils.QArrays;
import com.teldara.meime.utils.QLog;
import com.teldara.meime.utils.SDCardUtil;
import com.teldara.meime.utils.StringUtils;
import com.teldara.meime.utils.sqlite.StaticStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PublishActivity extends  BaseActivity implements View.OnClickListener {
    private ChangeHead changeHead;// 切换头像popwindo;
    /**
     * Content URI of the MediaStore row created in photo(). onActivityResult queries it for the
     * file path, so it has to be set before the camera result arrives.
     */
    private Uri photoUri;// 图片URI
    LinearLayout select_layout;// 显示图片的layout
    HashMap<Integer, ImageView> hashImage;
    ImgUtil util;
    public static final int REQUEST_ALBUM = 100;// 相册图片
    public static final int REQUEST_CAMERA = 200;// 相机照片
    private EditText editText;
    private View.OnClickListener itemsOnClick;
    private LinearLayout llTag;
    /**
     * Set before an upload starts and cleared in both callbacks, so repeated taps on publish send
     * at most one request at a time.
     */
    private boolean issending = false;//线程互斥变量
    private View parentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_publish);
        parentView = findViewById(R.id.ll_publish);
        FontHelper.applyFont(this, parentView, "fonts/DroidSansFallback.ttf");
        initView();
        init();
        //add imgs
        ArrayList<String> listtemp = getIntent().getStringArrayListExtra("files");
        if (!QArrays.isEmpty(listtemp)) {
            PublishInfo.getInstance().pathlist.addAll(listtemp);
        }
        //set imgs
        if (!QArrays.isEmpty(PublishInfo.getInstance().pathlist)) {
            // The layout starts empty on each creation, so every path in the draft gets a new
            // thumbnail, including paths added on earlier visits.
            for (int i = 0; i < PublishInfo.getInstance().pathlist.size(); i++) {
                try {
                    ImageView imageView = iconImage(PublishInfo.getInstance().pathlist.get(i), i);
                    if (imageView != null) {
                        hashImage.put(i, imageView);
                        imageView.setPadding(20, 10, 20, 10);
                        select_layout.addView(imageView);
                        imageView.setTag(i);
                        imageView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The position is read from the layout at click time rather than
                                // taken from the loop counter, so it stays current after removals.
                                // For example, after the first of three thumbnails is removed, the
                                // former third reports 1.
                                int id = select_layout.indexOfChild(v);
                                Intent intent = new Intent(PublishActivity.this, PhotoActivity.class);
                                intent.putExtra("ID", id);
                                startActivity(intent);
                            }
                        });
                        imageView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                int id = select_layout.indexOfChild(v);
                                // Removes the path at the same layout position as the view, which
                                // keeps pathlist and the thumbnail row in the same order.
                                PublishInfo.getInstance().pathlist.remove(id);
                                select_layout.removeView(imageView);
                                return true;
                            }
                        });
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // Tags picked earlier in this draft are redrawn, and the tag row is shown only when there
        // is at least one tag.
        if (!QArrays.isEmpty(PublishInfo.getInstance().tags)) {
            llTag.setVisibility(View.VISIBLE);
            for (int i = 0; i < PublishInfo.getInstance().tags.size(); i++) {
                TagsDialog.addTagAndActivityShow(llTag, PublishInfo.getInstance().getTags().get(i), this);
            }
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.publish_cancel:
                // Cancel discards the whole shared draft, including text, photos and tags, before
                // closing.
                PublishInfo.getInstance().init();
                finish();
                break;
            case R.id.publish_select_from_album:
                // The text is saved before the picker menu opens so that onCreate/onResume can
                // restore it when the user comes back from the camera or album screen.
                PublishInfo.getInstance().setTextString(editText.getEditableText().toString());
                hideSoftInput();
                changeHead.showPopMenu(this, itemsOnClick);
                break;
            case R.id.publish_select_tags:
                DialogUtil.showTagsDialog(this, 0, llTag);
                break;
            case R.id.publish_publish:
                // Validation uses the trimmed length: 14 characters is rejected and 15 is
                // accepted. An entry of only spaces trims to empty and gets the first message.
                String content = editText.getEditableText().toString().trim();
                if (StringUtils.isEmpty(content)) {
                    showToast("请输入内容后发布", R.id.ll_act_publish);
                } else if (content.length() < 15) {
                    showToast("抱歉亲，至少输入15字才能发表帖子", R.id.ll_act_publish);
                } else {
                    publishStatus(content, PublishInfo.getInstance().getTags());
                }
                break;
            default:
                break;

        }
    }


    //Image upload!
    private void publishStatus(String text, List<String> tags) {
        if (!issending) {
            issending = true;
            final RequestParams param = new RequestParams();
            // The user id travels as a request header. Text, tags and files go in the multipart
            // body.
            param.addHeader("uid", StaticStore.getWejoyUid(MainApp.getContext()));
            MultipartEntity entity = new MultipartEntity();
            try {
                entity.addPart("text", new StringBody(text));
                // Tags are sent as one JSON array string, e.g. ["a","b"].
                String jsontags = JSON.toJSONString(tags);
                entity.addPart("tags", new StringBody(jsontags));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (!QArrays.isEmpty(PublishInfo.getInstance().pathlist)) {
                for (int i = 0; i < PublishInfo.getInstance().pathlist.size(); i++) {
                    // Each photo gets its own part named by its position: three paths give pics0,
                    // pics1 and pics2.
                    String temp = "pics" + i;
                    String path = PublishInfo.getInstance().pathlist.get(i).trim();
                    File file = new File(path);
                    FileBody body = new FileBody(file);
                    entity.addPart(temp, body);
                }
            }

            param.setBodyEntity(entity);

            HttpUtils httpUtils = new HttpUtils();
            // The progress dialog opens in onStart, and both onSuccess and onFailure close it and
            // clear issending.
            httpUtils.send(HttpRequest.HttpMethod.POST, RequestURL.PUBLISH_CIRCLE,
                    param, new RequestCallBack<String>() {
                        public void onStart() {
                            onShowProgressDlg("上传中");
                            System.out.println("conn...");
                        }

                        public void onLoading(long total, long current, boolean isUploading) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            cancelProgressDlg();
                            System.out.println("reply: "+responseInfo.result);
                            issending = false;
                            // Only a successful upload clears the shared draft before MainActivity
                            // is started and this screen closes.
                            PublishInfo.getInstance().init();
                            qStartActivity(MainActivity.class);
                            finish();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            cancelProgressDlg();
                            System.out.println(error.getExceptionCode() + ":" + msg);
                            issending = false;
                            // On failure the draft and the typed text stay in place, so the user
                            // can tap publish again.
                            showToast("服务器开小差了，请稍后再试");
                        }
                    });
        }
    }


    private void initView() {
        editText = (EditText) findViewById(R.id.publish_show_text);
        // Restores the text saved in the shared draft before the screen was left.
        if (!TextUtils.isEmpty(PublishInfo.getInstance().getTextString())) {
            QLog.e("textString", PublishInfo.getInstance().textString + "");
            editText.setText(PublishInfo.getInstance().getTextString());
        }
        // This button saves the text and opens the same photo menu as publish_select_from_album,
        // but it does not hide the soft keyboard first.
        findViewById(R.id.act_publish_add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublishInfo.getInstance().setTextString(editText.getEditableText().toString());
                changeHead.showPopMenu(PublishActivity.this, itemsOnClick);
            }
        });
        select_layout = (LinearLayout) this
                .findViewById(R.id.selected_image_layout);
        hashImage = new HashMap<Integer, ImageView>();
        util = new ImgUtil(PublishActivity.this);
        llTag = (LinearLayout) findViewById(R.id.publish_tags_ll);
        findViewById(R.id.publish_cancel).setOnClickListener(this);
        findViewById(R.id.publish_publish).setOnClickListener(this);
        findViewById(R.id.publish_select_from_album).setOnClickListener(this);
        findViewById(R.id.publish_select_tags).setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode != RESULT_OK) {
                    break;
                }
                String mCurrentPhotoPath = "";
                String[] projection = {MediaStore.Images.ImageColumns.DATA};
                // The cursor covers the row that photo() inserted, and its DATA column holds the
                // file path the camera wrote to.
                Cursor cursor = managedQuery(photoUri, projection, null, null, null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(
                            MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    mCurrentPhotoPath = cursor.getString(column_index);
                    // The path is added to the shared draft, so it is uploaded and appears among
                    // the thumbnails on later creations. Only a plain thumbnail is added here,
                    // with no click listeners.
                    PublishInfo.getInstance().pathlist.add(mCurrentPhotoPath);
                    try {
                        ImageView imageView = iconImage(mCurrentPhotoPath, PublishInfo.getInstance().pathlist.size());
                        if (imageView != null) {
                            hashImage.put(PublishInfo.getInstance().pathlist.size(), imageView);
                            imageView.setPadding(20, 10, 20, 10);
                            select_layout.addView(imageView);

                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * 拍照获取图片
     */
    public void photo() {

        // 激活相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues();
        // The title is a cache-dir path ending in the current milliseconds, so each capture gets a
        // distinct name.
        values.put(MediaStore.Images.Media.TITLE, getTempFileName());
        photoUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // EXTRA_OUTPUT makes the camera write the full-size image to this URI instead of returning
        // a small bitmap in the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private String getTempFileName() {
        return SDCardUtil.GENERAL_CACHE_DIR + File.separator + "meime_camera" +
                System.currentTimeMillis();
    }

    @SuppressLint("NewApi")
    public ImageView iconImage(String filepath, final int ID)
            throws FileNotFoundException {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                getScreenWidth() / 3, getScreenWidth() / 3);
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAlpha(100.0F);
        imageView.setTag(filepath);
        // ImgUtil loads the bitmap and passes it back through imgCallBack, so the view is returned
        // empty and filled in afterwards.
        util.imgExecute(imageView, imgCallBack, filepath);
        return imageView;
    }

    /**
     * Shared by all thumbnails. It sets the loaded bitmap on whichever view ImgUtil passes back.
     */
    ImgCallBack imgCallBack = new ImgCallBack() {
        @Override
        public void resultImgCall(ImageView imageView, Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }
    };

    private int getScreenWidth() {

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        return mDisplayMetrics.widthPixels;
    }

    private void init() {
        changeHead = new ChangeHead();
        //让显示窗口依附在一个view上
        changeHead.showOnView = parentView;
        // 设置弹出更改头像菜单的OnClickListener监听器
        itemsOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.item_popupwindows_camera:
                        // Starts the camera capture, whose result comes back to onActivityResult
                        // under REQUEST_CAMERA, then closes the popup.
                        photo();
                        changeHead.dismissPop();
                        break;
                    case R.id.item_popupwindows_Photo:
                        // Starts the album picker without waiting for a result. Paths that arrive
                        // later are picked up from the "files" extra in onCreate.
                        qStartActivity(ImgFileListActivity.class);
                        changeHead.dismissPop();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Restores the saved text each time the screen returns to the foreground.
        if (!TextUtils.isEmpty(PublishInfo.getInstance().getTextString())) {
            QLog.e("textString", PublishInfo.getInstance().textString + "");
            editText.setText(PublishInfo.getInstance().getTextString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Text is saved only when the screen is left without finishing. Cancel and successful
        // publish reset the draft and then finish, so saving here would bring back text they had
        // just cleared.
        if (!isFinishing()) {
            PublishInfo.getInstance().setTextString(editText.getEditableText().toString());
        }
    }
}
