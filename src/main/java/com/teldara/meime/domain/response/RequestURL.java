/*
 * Constant endpoint addresses for the server API, each built at class load by appending a fixed
 * path to COMMON_URL, so setting the meime.url property before the class loads redirects every
 * prefixed endpoint at once.
 */
package com.teldara.meime.domain.response;

public class RequestURL {

	// Common
	/**
	 * Server address, taken from the system property meime.url when it is set.
	 */
	public static final String COMMON_URL = System.getProperty("meime.url", "https://api.service-host.example");
	/**
	 * GETCODE and LOGIN form the captcha pair by their paths: one asks for a code, the other
	 * verifies it.
	 */
	public static final String GETCODE = COMMON_URL + "/meime/user/get_captcha.json";
	public static final String LOGIN = COMMON_URL + "/meime/user/verify_captcha.json";
	public static final String UPDATE = COMMON_URL + "/meime/user/update.json";
	public static final String PUSH = COMMON_URL + "/meime/push.json";
	public static final String NOTICE = COMMON_URL + "/meime/notice.json";

	// post photo
	public static final String POST_PIC = "/file/upload.json";
	
	// Home
	public static final String HOME = COMMON_URL + "/meime/home_timeline.json";
	/**
	 * Same address as HOME, so either constant reaches the same timeline.
	 */
	public static final String HOME_TIMELINE = COMMON_URL + "/meime/home_timeline.json";
	public static final String HOT_TAGS = COMMON_URL + "/meime/status/search_hot_querys.json";
	public static final String TAG_SEARCH = COMMON_URL + "/meime/status/tag_search.json";
	
	// Circle
	public static final String CIRCLE = COMMON_URL + "/meime/status/public_timeline.json";
	public static final String CIRCLE_DETAIL = COMMON_URL + "/meime/status/show.json";
	public static final String PUBLISH_CIRCLE = COMMON_URL + "/meime/status/new.json";
	
	/**
	 * Like and unlike endpoints come in two pairs, one for statuses and one for their comments.
	 */
	public static final String CIRCLE_LIKE = COMMON_URL + "/meime/status/like.json";
	public static final String CIRCLE_UNLIKE = COMMON_URL + "/meime/status/unlike.json";
	
	public static final String CIRCLE_COMMENT_LIKE = COMMON_URL + "/meime/status/comment_like.json";
	public static final String CIRCLE_COMMENT_UNLIKE = COMMON_URL + "/meime/status/comment_unlike.json";
	
	
	//my	
	public static final String MY_PUBLISH_CIRCLE = COMMON_URL + "/meime/status/my_sent.json";
	public static final String MY_ACTION_CIRCLE = COMMON_URL + "/meime/status/my_act.json";
	
	//Favor
	public static final String FAVOR = COMMON_URL + "/meime/favor.json";
	/**
	 * FAVOR_LIST and DELETE_MY_COLLECT sit as sub-paths under the favor path that FAVOR uses.
	 */
	public static final String FAVOR_LIST = COMMON_URL + "/meime/favor/list.json";
	public static final String DELETE_MY_COLLECT = COMMON_URL + "/meime/favor/remove.json";
	
	// Project 
	public static final String PROJECT_ITEM_LIST = COMMON_URL + "/meime/item/list.json";
	public static final String PROJECT_SEARCH = COMMON_URL + "/meime/item/search.json";
	public static final String ITEM_HOME = COMMON_URL + "/meime/item/home.json";

	/**
	 * Item-side hot queries, distinct from HOT_TAGS, which reads the status search hot queries.
	 */
	public static final String HOT_QUERY = COMMON_URL + "/meime/item/search_hot_querys.json";
	
	// comment
	public static final String PUBLISH_COMMENT = COMMON_URL + "/meime/status/comment_new.json";
	public static final String COMMENT_LIST = COMMON_URL + "/meime/status/comment_list.json";
	
	// Device / Doctor
	public static final String DEVICE_ADD = COMMON_URL + "/meime/device_add.json";
	/**
	 * Device add and delete are paired; DOCTOR_QUERY shares this block but has its own path.
	 */
	public static final String DEVICE_DEL = COMMON_URL + "/meime/device_delete.json";
	public static final String DOCTOR_QUERY = COMMON_URL + "/meime/doctor_query.json";
	
	// report
	public static final String REPORT = COMMON_URL + "/meime/report.json";
	/**
	 * Deletes one's own status; it lives under the status path rather than beside REPORT's.
	 */
	public static final String DELETE_MY_CIRCLE = COMMON_URL + "/meime/status/delete.json";
	
	//Active
	public static final String APPLY_ACTIVE = COMMON_URL + "/meime/activity/apply.json";
	
}
