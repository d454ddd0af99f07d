/*
 * Shows a full-screen popup at the bottom of the screen that asks the user to confirm logging out.
 * It reuses the login popup layout and replaces its title and button labels. The caller must set
 * context, showOnView and onClickListener before calling showPopMenu. The confirm button runs
 * onClickListener, and the cancel button or a tap anywhere on the popup's root view dismisses it.
 * The window is kept in mpopupWindow, which dismiss and the delayed clean-up in cleanInfo also
 * use.
 */
package com.teldara.meime.menu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldara.meime.R;
import com.teldara.meime.utils.UIHelper;
import com.teldara.meime.utils.sqlite.SqliteStore;
import com.teldara.meime.utils.sqlite.StaticStore;

public class LogoutMenu {

    /**
     * Set by the caller before showPopMenu; it is used to inflate the layout, read colours and
     * load animations.
     */
    public Context context;

    /**
     * Holds the popup that is showing now. Every call to showPopMenu replaces it, and dismiss
     * needs it to be non-null, so call dismiss only after showPopMenu has run.
     */
    public PopupWindow mpopupWindow;
    /**
     * Handler for the confirm button. The menu runs no logout of its own when that button is
     * pressed.
     */
    public View.OnClickListener onClickListener;
    /**
     * Anchor view whose window hosts the popup through showAtLocation.
     */
    public View showOnView;
    private Handler handler = new Handler();

    public void showPopMenu() {

        // Dismissing and dropping the earlier popup means two windows never stack. It also makes
        // the null check further down always true, so every call builds a new window.
        if (mpopupWindow != null) {
            mpopupWindow.dismiss();
            mpopupWindow = null;

        }
        View view = View.inflate(context, R.layout.login_popup_menu, null);
        View loginBtn = view.findViewById(R.id.loginmenu_login_btn);
        View cancelBtn = view.findViewById(R.id.loginmenu_cancel_btn);

        TextView menuTitle = (TextView) view.findViewById(R.id.login_menu_title);
        menuTitle.setText("退出登录");

        TextView menuLoginTitle = (TextView) view.findViewById(R.id.login_menu_loginbtn_lb);
        menuLoginTitle.setText("退出");
        menuLoginTitle.setTextColor(context.getResources().getColor(R.color.lottery_red));

        TextView menuCancelTitle = (TextView) view.findViewById(R.id.login_menu_cancelbtn_lb);
        menuCancelTitle.setText("取消");
        menuCancelTitle.setTextColor(context.getResources().getColor(R.color.navy));


        // The root view fills the window, so a tap outside the button panel lands here and closes
        // the menu.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopupWindow.dismiss();
            }
        });
        loginBtn.setOnClickListener(onClickListener);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopupWindow.dismiss();
            }
        });
        // The root fades in while the inner panel slides up from the bottom.
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.popmenu_fade_in));
        LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));

        if (mpopupWindow == null) {
            mpopupWindow = new PopupWindow(context);
            mpopupWindow.setWidth(LayoutParams.MATCH_PARENT);
            mpopupWindow.setHeight(LayoutParams.MATCH_PARENT);
            // A non-null background drawable, together with focusable and outside-touchable, lets
            // the window close on the back key or on a touch outside it.
            mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mpopupWindow.setFocusable(true);
            mpopupWindow.setOutsideTouchable(true);
        }
        mpopupWindow.setContentView(view);

        // Gravity.BOTTOM with zero offsets pins the full-screen window to the bottom of the
        // anchor's window.
        mpopupWindow.showAtLocation(showOnView, Gravity.BOTTOM, 0, 0);
        mpopupWindow.update();

    }

    /**
     * Shows a waiting indicator and posts a delayed message on this thread's looper. When the
     * message arrives, it clears the stored user id, the stored login data and the SQLite login
     * state. It then closes the popup and hides the indicator, so a popup must exist by then.
     */
    private void cleanInfo() {
        UIHelper.showWaiting(context);
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // 清除存储的用户id
                StaticStore.keepWejoyUid(context, null);
                // 清除登录信息
                StaticStore.clear(context);
                // 清除登录信息
                SqliteStore.INSTANCE.logout();
                mpopupWindow.dismiss();
                UIHelper.hideWaiting(context);


            }

        };
        // The message content is ignored; only the 1000 ms delay matters.
        handler.sendEmptyMessageDelayed(0, 1000); // 1秒后执行清除
    }

    public void onEvent(String event) {
    }

    public void dismiss() {
        mpopupWindow.dismiss();
    }
}
