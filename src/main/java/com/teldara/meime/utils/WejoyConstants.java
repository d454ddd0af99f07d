/*
 * Shared string keys naming Weibo comment and status ids, plus int codes 0, 1 and 2 for the sort
 * types named TIME, CMT and FAVO.
 */
package com.teldara.meime.utils;

public class WejoyConstants {
	public static final String WEIBO_CMT_ID = "weibo_cmt_id";
	public static final String WEIBO_STATUS_ID = "weibo_status_id";
	public static final String WEIBO_SHARED_CMT_ID = "wb_shared_cmt_id";
	public static final int SORT_TYPE_TIME = 0;
	public static final int SORT_TYPE_CMT = 1;
	public static final int SORT_TYPE_FAVO = 2;
}
