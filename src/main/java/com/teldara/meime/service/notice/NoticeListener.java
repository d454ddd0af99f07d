/*
 * Receives the total unread notice count each time NoticeCenter sends it out.
 */
package com.teldara.meime.service.notice;

public interface NoticeListener {

	public  void onRecvNotices(int unread);

}
