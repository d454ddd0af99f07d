/*
 * Each showPopMenu call builds a full-screen popup from album_post_more_popmenu, animates it in
 * and shows it at the bottom of showOnView's window. The camera and album items call the caller's
 * listener, while background and cancel taps close the popup. mpopupWindow keeps the current
 * window for dismissPop.
 */
package com.teldara.meime.menu;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.teldara.meime.R;

/**
 * Bottom popup for taking a picture or choosing one from the album. Set showOnView before calling
 * showPopMenu; the camera and album items go to the caller's listener, which closes the menu
 * with dismissPop().
 */
public class ChangeHead {

	/**
	 * Must be set, and attached to a window, before showPopMenu, because it supplies the window
	 * token.
	 */
	public View showOnView;
	private PopupWindow mpopupWindow;

	public void showPopMenu(Activity activity, View.OnClickListener onClickListener) {
		// Any earlier popup is dismissed and dropped first, so repeated calls never stack windows.
		if (mpopupWindow != null) {
			mpopupWindow.dismiss();
			mpopupWindow = null;
		}
		// Inflated fresh on each call, so listeners and animations never carry over.
		View view = View.inflate(activity, R.layout.album_post_more_popmenu, null);
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(onClickListener);
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(onClickListener);
		View.OnClickListener close = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the field when tapped, so it closes whichever window is current.
				mpopupWindow.dismiss();
			}
		};
		// A tap on the content outside the items closes the menu, as does cancel.
		view.setOnClickListener(close);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(close);
		// The whole content fades in while the item panel slides up from the bottom.
		view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popmenu_fade_in));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_bottom_in));

		mpopupWindow = new PopupWindow(activity);
		// The window fills the screen so the whole area takes the fade-in and catches taps.
		mpopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mpopupWindow.setHeight(LayoutParams.MATCH_PARENT);
		// A background drawable is set so outside touches and the back key can dismiss the window.
		mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Focusable so that the back key reaches the popup.
		mpopupWindow.setFocusable(true);
		mpopupWindow.setOutsideTouchable(true);
		mpopupWindow.setContentView(view);
		mpopupWindow.showAtLocation(showOnView, Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();
	}

	/**
	 * Closes the menu; needs showPopMenu to have run first.
	 */
	public void dismissPop() {
		mpopupWindow.dismiss();
	}
}
