package com.teldara.meime.selectimgs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.teldara.meime.utils.CommonUtil;

/**
 * Decodes small bitmaps of picture files off the UI thread and hands each one, with its view, to
 * an ImgCallBack on the UI thread.
 */
public class ImgUtil {

	/** Longest side, in pixels, the decoded bitmap is reduced to at most twice. */
	private static final int THUMB_SIZE = 200;

	private Activity activity;

	public ImgUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Decodes the file at path with an inSampleSize fitting THUMB_SIZE in the shared thread pool, then
	 * calls back with imageView and the bitmap (null when the file can't be decoded).
	 */
	public void imgExecute(final ImageView imageView, final ImgCallBack callBack, final String path) {
		CommonUtil.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callBack.resultImgCall(imageView, bitmap);
					}
				});
			}
		});
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= THUMB_SIZE
				&& options.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
