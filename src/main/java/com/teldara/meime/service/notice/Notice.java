/*
 * Plain data holder for one notice, which NoticeStore saves as JSON and parses back.
 */
package com.teldara.meime.service.notice;

public class Notice {

    public long noticeId;
    public long uid;
    public String text;

    public String title;
    public long created_at;
    public String show_url;

}
