/*
 * Holds app-wide constants: a debug switch, a quit flag, a timeout of 10000, a bundle key,
 * fragment indices, version values, handler message codes, fixed ids and seller details. All
 * members are public static final, so each value is a compile-time constant copied into callers
 * when they compile, and changing one means recompiling them.
 */
package com.teldara.meime.constants;

/**
 * 常量类
 */
public class AppConstants {

	/** 日志开关 */
	public static final boolean DEBUG = true;
	
	/** 退出的时候，是否真的要杀死 */
	public static final boolean KILL_PROGRESS_ON_QUIT = false;
	
	/** 超时时间 */
	public static final int TIMEOUT = 10000;

	/** 启动的时候传递的值 */
	public static final String START_FRAGMENT_BUNDLE_KEY = "fragment_name";

	
	
	/** fragment的编号 */
	public static final int HOME_FRAGMENT_INDEX = 0;
	/**
	 * Indices run 0 to 3 without gaps, one per fragment.
	 */
	public static final int MESSAGE_FRAGMENT_INDEX = 1;
	public static final int CIRCLE_FRAGMENT_INDEX = 2;
	public static final int MINE_FRAGMENT_INDEX = 3;
	
	/** 本地版本号 */
	public static final int LOCAL_VERSION = 1;
	/** 下载地址 */
	public static final String DOWNLOAD_NEW_VERSION_URL = "";

	public static final int BACK_FROM_ALBUM_POST=10;
	/** 可以改变标题栏里面的按钮的状态 */
	public static final int HANDLER_CHANGE_LEFT_BUTTON = 10000;
	public static final int HANDLER_CHANGEPASSWORD_SUCCESS = 200;
	public static final int HANDLER_CHANGE_TO_CHANGEPWSFRAGMENT = 201;
	public static final int HANDLER_CHANGE_TO_BASEINFOFRAGMENT = 202;

	public static final String USERID = "10010";
	public static final String PID = "10000";
	
	/** 购物车 */
	public static final String CREATE_SHOPCART_PRODUCT_TYPE = "10047";
	
	/** 商家名称 */
	public static final String BUSINESSNAME = "示例商家";
	/** 商家电话 */
	public static final String BUSINESSPHONE = "13000000000";
	
}
