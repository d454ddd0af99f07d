/*
 * Callback that hands a loaded bitmap back together with its target image view.
 */
package com.teldara.meime.selectimgs;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {

	public void resultImgCall(ImageView view,Bitmap bitmap);
}
