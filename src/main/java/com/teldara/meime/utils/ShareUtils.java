/*
 * Opens the ShareSDK one-key share panel with one of three preset contents: the app itself, a
 * circle post, or a web page. Each entry point calls ShareSDK.initSDK before building an
 * OnekeyShare, fills its title, text, links and image, and then calls show. shareApp starts from
 * the defaults in createShare and overrides them, while the other two methods fill every field
 * themselves. The singleton holds no state.
 */
package com.teldara.meime.utils;

import android.app.Activity;
import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.teldara.meime.R;
import com.teldara.meime.domain.Circle;

public class ShareUtils {

	public interface ShareListener {
		public void onCancel();

		public void onSucc(Activity activity, int position);
	}

	private static ShareUtils instance;

	public static ShareUtils getInstance() {
		if(null == instance){
			instance = new ShareUtils();
		}
		return instance;
	}

	/**
	 * 分享应用
	 * @param context
	 */
	public void shareApp(Context context) {
		// createShare first sets defaults through initSDK. The title set here replaces the default
		// one.
		OnekeyShare oks = createShare(context);
		oks.setTitle("美么");
		// The share text is set only here; createShare supplies no default text.
		oks.setText("美么 - 专业韩国医美服务，变美神器，百万追求美与健康、高品质生活的美丽达人汇聚在这里。最新鲜的韩国美容资讯，最专业的美容顾问解答您对赴韩医美的一切问题，最真实的匿名分享，最前沿的医美知识，帮你真正了解韩国医美之旅，参与韩国医美优惠，在您的美丽路上一路相陪！");
		oks.setTitleUrl("http://www.share-site.example/");
		oks.setUrl("http://www.share-site.example/");
		oks.setImageUrl("http://img.share-site.example/static/pc/logo.png");
		oks.show(context);
	}

	/**
	 * 分享圈子内容
	 * @param context
	 * @param circle
	 */
	public void showCircleShare(Context context, Circle circle) {
		// The SDK is initialised on each call, as in createShare, before any share object exists.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		// 标题
		oks.setTitle("[美么]匿名爆料" + circle.roster_name);
		// 标题链接
		oks.setTitleUrl("http://www.share-site.example/");
		// 分享文本，取正文前30个字符
		String text = circle.getText();
		// Math.min keeps substring in range. A 12-character post is used whole and a 50-character
		// post is cut to its first 30 characters, whereas substring(0, 30) alone would throw on
		// the shorter text.
		oks.setText("最新首页活动，快来参加吧" + text.substring(0, Math.min(30, text.length())));
		// 分享链接
		oks.setUrl("http://www.share-site.example/");
		// 图片的网络路径
		oks.setImageUrl("http://img.share-site.example/static/pc/logo.png");
		// 网站名称
		oks.setSite(context.getString(R.string.app_name));
		// 网站地址
		oks.setSiteUrl("http://www.share-site.example/");
		// 启动分享GUI
		oks.show(context);
	}
	
	/**
	 * 分享webview指定网址
	 * @param context
	 * @param title
	 * @param url
	 * @param picurl
	 */
	public void showWebShare(Context context, String title, String url, String picurl) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		// 标题
		oks.setTitle(title);
		// 标题链接
		oks.setTitleUrl("http://www.share-site.example/");
		// 分享文本
		oks.setText("最新首页活动，快来参加吧" + url);
		// 分享链接
		oks.setUrl(url);
		// 网站名称
		oks.setSite(context.getString(R.string.app_name));
		// 网站地址
		oks.setSiteUrl("http://www.share-site.example/");
		// 图片的网络路径
		oks.setImageUrl(picurl);
		// 启动分享GUI
		oks.show(context);
	}

	/**
	 * 创建带有默认标题和链接的分享对象
	 * 
	 * @param context
	 * @return
	 */
	private OnekeyShare createShare(Context context) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 标题
		oks.setTitle(context.getString(R.string.share));
		// 标题链接
		oks.setTitleUrl("http://www.share-site.example/");
		// 分享链接
		oks.setUrl("http://www.share-site.example/");
		// 网站名称
		oks.setSite(context.getString(R.string.app_name));
		// 网站地址
		oks.setSiteUrl("http://www.share-site.example/");

		// Only shareApp gets the classic theme, since the circle and web shares build their
		// objects without createShare.
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		return oks;
	}

}
