/*
 * Holds three string constants, each value the lowercase form of its field name.
 */
package com.teldara.meime.domain;

public class EventBusID {

	/** 登录注册 */
	public static final String LOGIN_ACCOUNT ="login_account";
	
	/** 退出登录 */
	public static final String QUIT_ACCOUNT ="quit_account";
	
	/** 修改头像 */
	public static final String CHANGE_HEAD ="change_head";
	
}
