/*
 * Runs the app's main screen. It switches the bottom tabs, marks the selected tab's icon and shows
 * an unread badge fed by NoticeCenter. It also runs the first-launch guide overlays, slides the
 * frg_fun bar out and back, and exits on a second back press. NoticeCenter registration is made in
 * onCreate and removed in onDestroy. The selected tab, mIndex, is kept in the saved-state bundle
 * and applied again in every onResume.
 */
package com.teldara.meime.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.teldara.meime.R;
import com.teldara.meime.constants.AppConstants;
import com.teldara.meime.fragment.CircleFragment;
import com.teldara.meime.fragment.HomePageFragment;
import com.teldara.meime.fragment.MessageFragment;
import com.teldara.meime.fragment.MineFragment;
import com.teldara.meime.service.notice.NoticeCenter;
import com.teldara.meime.service.notice.NoticeListener;
import com.teldara.meime.service.notice.NoticeStore;
import com.teldara.meime.utils.FontHelper;

/**
 * Host screen for four tab fragments in R.id.content. Each fragment is created on first visit and
 * afterwards hidden or shown, never replaced, so a tab keeps its state when the user switches
 * away. The Mine tab shows the unread notice total that NoticeCenter passes on; opening it clears
 * the total.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, NoticeListener {

    // 容器布局及四个Tab对应View
    private FrameLayout frameLayout, parentView;
    private RelativeLayout mHomePage, mMessage, mCircle, mMine;
    // 四个Tab对应Fragment
    private HomePageFragment mHomePagefrg;
    private MessageFragment mMessagefrg;
    private CircleFragment mCirclefrg;
    private MineFragment mMinefrg;
    // 四个Tab对应的图片
    private ImageView ivHomePage, ivMessage, ivCircle, ivMine;
    // 我的Tab上的未读通知数
    private TextView tvUnread;
    private FragmentManager fragmentManager;
    //监听是否按过键盘两次退出
    private long mExitTime;
    /**
     * True while frg_fun sits at its normal position. onScroll and onScrollReset only animate when
     * the state actually changes, so repeated scroll calls do not restart the animation.
     */
    private boolean ismove = true;
    /**
     * One animator is taken from frameLayout in initView and reused for both directions.
     */
    private ViewPropertyAnimator animate;
    /**
     * The tab to show on the next onResume. It starts at 0 and is updated by every setTabSelection
     * call.
     */
    private int mIndex = 0;

    private RelativeLayout rlGuideMessage, rlGuideCircle;
    /**
     * The preferences file that holds isFirstIn. The circle-guide click in onClick writes the same
     * file by its literal name.
     */
    private static final String SHAREDPREFERENCES_NAME = "first_guide";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        parentView = (FrameLayout) findViewById(R.id.mian_view);
        // init wires the guide overlays before the font is applied and before the tabs are looked
        // up.
        init();
        FontHelper.applyFont(this, parentView, "fonts/DroidSansFallback.ttf");
        initView();
        NoticeCenter.getInstance().addListener(this);
        // Fills the badge from the stored unread count at once instead of waiting for NoticeCenter
        // to call back.
        onRecvNotices(NoticeStore.getUnreadCount(this, NoticeStore.NOTICE_UNREAD));
    }

    @Override
    public void onRecvNotices(int unread) {
        tvUnread.setText(String.valueOf(unread));
        // A count of 0 hides the badge; a count of 3 shows "3".
        tvUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        fragmentManager = getSupportFragmentManager();

        // 获取界面中的FrameLayout_fun和底部菜单四个Tab对应的View
        frameLayout = (FrameLayout) findViewById(R.id.frg_fun);
        mHomePage = (RelativeLayout) findViewById(R.id.homepage);
        mMessage = (RelativeLayout) findViewById(R.id.message);
        mCircle = (RelativeLayout) findViewById(R.id.my_circle);
        mMine = (RelativeLayout) findViewById(R.id.mine);

        ivHomePage = (ImageView) findViewById(R.id.iv_homepage);
        ivMessage = (ImageView) findViewById(R.id.iv_message);
        ivCircle = (ImageView) findViewById(R.id.iv_circle);
        ivMine = (ImageView) findViewById(R.id.iv_mine);
        tvUnread = (TextView) findViewById(R.id.toggle_btn1);

        // Taken once here, so onScroll and onScrollReset drive the same animator.
        animate = frameLayout.animate();
        // 四个Tab注册点击监听器
        mHomePage.setOnClickListener(this);
        mMessage.setOnClickListener(this);
        mCircle.setOnClickListener(this);
        mMine.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, which creates the first fragment on the first resume. Android
        // calls onRestoreInstanceState before onResume, so a restored index is applied here.
        setTabSelection(mIndex);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.homepage:
                setTabSelection(AppConstants.HOME_FRAGMENT_INDEX);
                break;
            case R.id.message:
                setTabSelection(AppConstants.MESSAGE_FRAGMENT_INDEX);
                break;
            case R.id.my_circle:
                setTabSelection(AppConstants.CIRCLE_FRAGMENT_INDEX);
                break;
            case R.id.mine:
                setTabSelection(AppConstants.MINE_FRAGMENT_INDEX);
                break;
            case R.id.rl_guide_circle:
                rlGuideCircle.setVisibility(View.GONE);
                // Writes isFirstIn=false to the file that init reads, so the guides stay hidden on
                // later launches. Tapping only the message guide does not write it.
                SharedPreferences preferences = getSharedPreferences("first_guide", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isFirstIn",false);
                editor.commit();
                break;
            default:
                break;
        }
    }

    // 点击不同的Tab时给Tab设置不同的图片和切换不同的Fragment。
    public void setTabSelection(int index) {
        // Stored first, so the back-key toast and the saved state follow the tab now shown.
        mIndex = index;
        // 清空底部按钮的选中图片
        clearSelection();
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 隐藏所有Fragment
        hideFragments(transaction);
        switch (index) {
            case AppConstants.HOME_FRAGMENT_INDEX:
                // 当点击了首页tab时，改变控件的图片
                ivHomePage.setImageResource(R.drawable.main_home_d);

                // Each fragment is built and added only on its first visit. Later visits just show
                // the instance kept in the field.
                if (mHomePagefrg == null) {
                    mHomePagefrg = new HomePageFragment();

                    transaction.add(R.id.content, mHomePagefrg);
                } else {
                    transaction.show(mHomePagefrg);
                }
                break;
            case AppConstants.MESSAGE_FRAGMENT_INDEX:
                ivMessage.setImageResource(R.drawable.main_message_d);

                if (mMessagefrg == null) {
                    mMessagefrg = new MessageFragment();
                    transaction.add(R.id.content, mMessagefrg);
                } else {
                    transaction.show(mMessagefrg);
                }
                break;
            case AppConstants.CIRCLE_FRAGMENT_INDEX:
                ivCircle.setImageResource(R.drawable.main_circle_d);

                if (mCirclefrg == null) {
                    mCirclefrg = new CircleFragment();
                    transaction.add(R.id.content, mCirclefrg);
                } else {
                    transaction.show(mCirclefrg);
                }
                break;
            case AppConstants.MINE_FRAGMENT_INDEX:
                ivMine.setImageResource(R.drawable.main_mine_d);
                NoticeCenter.getInstance().clearUnread(this);

                if (mMinefrg == null) {
                    mMinefrg = new MineFragment();
                    transaction.add(R.id.content, mMinefrg);
                } else {
                    transaction.show(mMinefrg);
                }
                break;
            // An unknown index leaves every fragment hidden and no icon selected.
            default:
                break;
        }
        // Allows the commit even after onSaveInstanceState, for example from onResume or a late
        // click, without an exception. Such a change may be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 清除掉所有的选中状态。
     */
    private void clearSelection() {
        ivHomePage.setImageResource(R.drawable.main_home_n);
        ivMessage.setImageResource(R.drawable.main_message_n);
        ivCircle.setImageResource(R.drawable.main_circle_n);
        ivMine.setImageResource(R.drawable.main_mine_n);
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mHomePagefrg != null) {
            transaction.hide(mHomePagefrg);
        }
        if (mMessagefrg != null) {
            transaction.hide(mMessagefrg);
        }
        if (mCirclefrg != null) {
            transaction.hide(mCirclefrg);
        }
        if (mMinefrg != null) {
            transaction.hide(mMinefrg);
        }

    }

    /**
     * 将frg_fun布局向下移出
     */
    public void onScroll() {

        if (ismove) {
            // Slides the bar 220 pixels down over 500 ms. onScrollReset returns it to 0.
            animate.setDuration(500).translationY(220);
            ismove = false;
        }
    }

    /**
     * 将frg_fun布局移回原位
     */
    public void onScrollReset() {
        if (!ismove) {
            animate.setDuration(500).translationY(0);
            ismove = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the current tab under "index" for the next creation of the activity.
        outState.putInt("index", mIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // getInt falls back to 0 when "index" is missing.
        mIndex = savedInstanceState.getInt("index");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mExitTime starts at 0, so the first press always shows the toast next to the current
            // tab's view and records the time. A second press 1500 ms later finishes the activity;
            // one 2500 ms later shows the toast again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                switch (mIndex) {
                    case AppConstants.HOME_FRAGMENT_INDEX:
                        showToast("再按一次退出美么" ,R.id.home_show);
                        break;
                    case AppConstants.MESSAGE_FRAGMENT_INDEX:
                        showToast("再按一次退出美么",R.id.message_show);
                        break;
                    case AppConstants.CIRCLE_FRAGMENT_INDEX:
                        showToast("再按一次退出美么",R.id.circle_show);
                        break;
                    case AppConstants.MINE_FRAGMENT_INDEX:
                        showToast("再按一次退出美么",R.id.mine_show);
                        break;
                }
                mExitTime = System.currentTimeMillis();

            } else {
                finish();
            }
            // Returning true consumes the back key, so the default back handling never runs for
            // it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void init() {
        rlGuideMessage = (RelativeLayout) findViewById(R.id.rl_guide_message);
        rlGuideCircle = (RelativeLayout) findViewById(R.id.rl_guide_circle);
        rlGuideCircle.setOnClickListener(this);
        SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME,
                MODE_PRIVATE);
        // The default is true, so a fresh install shows the message guide.
        boolean isFirstIn = preferences.getBoolean("isFirstIn", true);
        if (isFirstIn){
            rlGuideMessage.setVisibility(View.VISIBLE);
            // Tapping the message guide hides it and reveals the circle guide. The circle guide's
            // tap is handled in onClick, which saves the flag.
            rlGuideMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rlGuideMessage.setVisibility(View.GONE);
                    rlGuideCircle.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Removing the listener before teardown stops NoticeCenter from calling onRecvNotices on a
        // destroyed activity.
        NoticeCenter.getInstance().removeListener(this);
        super.onDestroy();
    }
}
