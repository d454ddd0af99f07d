/*
 * Settings screen that sends each row tap to a destination: closing, feedback (or login first when
 * signed out), opening an app-store page, sharing the app, the about page, or a logout
 * confirmation menu. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy, and reports resume and pause to the analytics agent. Logout runs through the popup
 * menu: its confirm button calls cleanInfo, which after a one-second delay clears stored login
 * data, broadcasts QUIT_ACCOUNT and closes the screen.
 */
package com.teldara.meime.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.umeng.analytics.MobclickAgent;
import com.teldara.meime.R;
import com.teldara.meime.domain.EventBusID;
import com.teldara.meime.menu.LogoutMenu;
import com.teldara.meime.utils.FontHelper;
import com.teldara.meime.utils.LoginUtils;
import com.teldara.meime.utils.ShareUtils;
import com.teldara.meime.utils.UIHelper;
import com.teldara.meime.utils.sqlite.SqliteStore;
import com.teldara.meime.utils.sqlite.StaticStore;

import de.greenrobot.event.EventBus;

public class MySettingActivity extends BaseActivity {
    private Context mContext;
    /**
     * 退出menu
     */
    private LogoutMenu mLogoutmenu;
    /**
     * Listener handed to the logout menu, so menu clicks bypass the activity's onClick.
     */
    private View.OnClickListener click;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        FontHelper.applyFont(this, findViewById(R.id.ll_act_setting), "fonts/DroidSansFallback.ttf");
        // Registration is paired with the unregister in onDestroy; without that pairing the
        // destroyed activity would stay subscribed.
        EventBus.getDefault().register(this);
        mContext = this;
        initView();
    }

    private void initView() {
        mLogoutmenu = new LogoutMenu();
        LinearLayout mLoginout = (LinearLayout) findViewById(R.id.login_out);
        // The logout row is made visible only for a logged-in user; otherwise it keeps whatever
        // visibility the layout gives it.
        if (LoginUtils.isLogined(mContext)) {
            mLoginout.setVisibility(View.VISIBLE);
        }
        ScrollView mScrollview = (ScrollView) findViewById(R.id.my_scrollview);

        RelativeLayout about = (RelativeLayout) findViewById(R.id.about);
        RelativeLayout share = (RelativeLayout) findViewById(R.id.share);
        RelativeLayout suggestion = (RelativeLayout) findViewById(R.id.suggestion);
        View goToMarket = findViewById(R.id.gotomarket);
        goToMarket.setOnClickListener(this);
        ImageView left = (ImageView) findViewById(R.id.left);
        // The menu needs its context and anchor view set before showPopMenu is called from the
        // login_out click.
        mLogoutmenu.context = mContext;
        mLogoutmenu.showOnView = mScrollview;
        mLoginout.setOnClickListener(this);
        about.setOnClickListener(this);
        share.setOnClickListener(this);
        suggestion.setOnClickListener(this);
        left.setOnClickListener(this);

        click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Only the menu's confirm button acts, by starting cleanInfo; any other id in
                    // the menu does nothing here.
                    case R.id.loginmenu_login_btn:
                        cleanInfo();
                        break;
                }
            }
        };
        mLogoutmenu.onClickListener = click;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.suggestion:
                // Feedback needs a login, so signed-out users are sent to the mobile login screen
                // instead.
                if (LoginUtils.isLogined(this)) {
                    qStartActivity(SuggestionFeedBackActivity.class);
                } else {
                    qStartActivity(LoginMobileActivity.class);
                }
                break;
            case R.id.gotomarket:
                // First tries a specific store app's search activity through an explicit
                // component. If that app is missing, ActivityNotFoundException falls back to any
                // handler of the market URI. Any other failure of the first attempt shows a toast.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    ComponentName cn =
                            new ComponentName("com.qihoo.appstore", "com.qihoo.appstore.activities.SearchDistributionActivity");
                    intent.setComponent(cn);
                    intent.setData(Uri.parse("market://details?id=com.teldara.meime"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        Uri uri = Uri.parse("market://details?id=com.teldara.meime");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(it);
                    } catch (Exception exception) {
                        UIHelper.toast(this, "主人您是否安装了360手机助手呀");
                    }
                } catch (Exception e) {
                    UIHelper.toast(this, "抱歉亲，您的手机没有安装手机应用市场");
                }
                break;
            case R.id.share:
                ShareUtils.getInstance().shareApp(mContext);
                break;
            case R.id.about:
                qStartActivity(AboutActivity.class);
                break;
            case R.id.login_out:
                mLogoutmenu.showPopMenu();
                break;
        }
    }

    /**
     * Gives the registered subscriber an onEvent method, which greenrobot EventBus 2 requires at
     * register time; string events arrive here and are ignored.
     */
    public void onEvent(String action) {

    }

    /**
     * Dismisses the menu and shows progress first, so the user sees feedback during the one-second
     * wait. Stored identity and database state are cleared before QUIT_ACCOUNT is posted, so
     * subscribers see an already logged-out state; finish comes last.
     */
    private void cleanInfo() {
        mLogoutmenu.dismiss();
        onShowProgressDlg();
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                StaticStore.keepWejoyUid(mContext, null);
                StaticStore.clear(mContext);
                SqliteStore.INSTANCE.logout();
                EventBus.getDefault().post(EventBusID.QUIT_ACCOUNT);
                cancelProgressDlg();
                finish();
            }
        };
        mHandler.sendEmptyMessageDelayed(0, 1000);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent can time each visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
