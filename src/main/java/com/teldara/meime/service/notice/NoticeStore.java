/*
 * Keeps notice state in the app's SQLite store. There are two since-id cursors saved as
 * user-config strings, the received notices saved as JSON in meime_notice next to their notice_id,
 * and named unread counters in meime_unread. NoticeService reads a cursor before each request and
 * writes the server's maximum back. NoticeCenter.clearUnread and clearAllNotices reset the
 * notice_unread counter.
 */
package com.teldara.meime.service.notice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;
import com.teldara.meime.utils.DebugUtil;
import com.teldara.meime.utils.sqlite.SqliteStore;

import java.util.ArrayList;
import java.util.List;

public class NoticeStore {

    public NoticeStore() {
    }

    /**
     * Saved as a decimal string. The getter parses it back and returns 0 when nothing is stored.
     */
    public static void setPushMaxSinceId(Context context, long max_since_id) {
        SqliteStore.INSTANCE
                .setUserConfig("usrconf_push_sinceid", max_since_id + "", context);
    }

    public static long getPushMaxSinceId(Context context) {
        String res = SqliteStore.INSTANCE
                .getUserConfig("usrconf_push_sinceid", context);

        if (res == null) {
            return 0;
        } else {
            // A stored value that is not a number makes Long.parseLong throw NumberFormatException
            // to the caller.
            return Long.parseLong(res);
        }
    }

    public static void setNoticeMaxSinceId(Context context, long max_since_id) {
        SqliteStore.INSTANCE.setUserConfig("usrconf_notice_sinceid",
                max_since_id + "", context);
    }

    public static long getNoticeMaxSinceId(Context context) {
        String res = SqliteStore.INSTANCE.getUserConfig("usrconf_notice_sinceid",
                context);

        if (res == null) {
            return 0;
        } else {
            return Long.parseLong(res);
        }
    }

    /**
     * Resets the unread counter, then deletes every row of meime_notice. The since-id cursors are
     * kept, so cleared notices are not fetched again.
     */
    public static void clearAllNotices(Context context) {
        setUnreadCount(context, NoticeStore.NOTICE_UNREAD, 0);
        SqliteStore.INSTANCE.getSqliteDb(context).delete("meime_notice", null,
                null);
    }

    /**
     * Pages through stored notices, newest first by notice_id. A cursor_id of 0 or less returns
     * the newest rows up to limit. Otherwise avs decides whether the row with cursor_id itself is
     * included. Example: ids 9, 7 and 4 are stored, cursor is 7 and limit is 2; avs true gives 7
     * and 4, and avs false gives only 4.
     */
    public static List<Notice> queryNotice(Context context, long cursor_id, int limit,
                                           boolean avs) {

        String selection = null;
        String[] selectionArgs = null;
        if (cursor_id > 0) {
            // avs 为 true 时包含 cursor_id 本身
            if (avs) {
                selection = "notice_id" + "<=?";
            } else {
                selection = "notice_id" + "<?";
            }
            selectionArgs = new String[]{String.valueOf(cursor_id)};
        }

        String sortOrder = "notice_id" + " desc";
        List<Notice> res = new ArrayList<Notice>();
        try {
            Cursor ci = SqliteStore.INSTANCE.getSqliteDb(context).query(
                    "meime_notice", null, selection, selectionArgs, null, null,
                    sortOrder, String.valueOf(limit));
            // No matching rows gives an empty list, not null.
            if (ci.getCount() < 1) {
                ci.close();
                return res;
            }
            ci.moveToFirst();
            do {
                String jsonStr = ci.getString(ci
                        .getColumnIndex("noticejson"));
                Notice n = JSONObject.parseObject(jsonStr, Notice.class);
                res.add(n);
            } while (ci.moveToNext());
            ci.close();
        } catch (Exception e) {
            // Any database or JSON error is logged, and the rows read before it are still
            // returned.
            DebugUtil.error(e.getMessage() == null ? "get user error" : e.getMessage(), e);
        }
        return res;
    }

    /**
     * Stores the whole notice as JSON so queryNotice can rebuild it. notice_id sits in its own
     * column so rows can be ordered and paged.
     */
    public static void insertNotice(Context context, Notice n) {
        ContentValues cv = new ContentValues();
        cv.put("notice_id", n.noticeId);
        cv.put("noticejson", JSONObject.toJSONString(n));

        SqliteStore.INSTANCE.getSqliteDb(context).insert(
                "meime_notice", null, cv);

    }

    /**
     * Keys into meime_unread; NOTICE_UNREAD holds the total unread notice count.
     */
    public static final String NOTICE_UNREAD = "notice_unread";
    public static final String NOTICE_HAS_CLEARED = "notice_has_cleared";

    public static int getUnreadCount(Context context, String field) {
        String sel = "unread_field" + "=?";
        String[] selArgs = {field};
        int res = 0;
        try {
            Cursor ci = SqliteStore.INSTANCE.getSqliteDb(context).query(
                    "meime_unread", null, sel, selArgs, null, null, null);
            // A counter that has no row reads as 0.
            if (ci.getCount() < 1) {
            } else {
                ci.moveToFirst();
                res = ci.getInt(ci.getColumnIndex("unread_count"));
            }
            ci.close();
        } catch (Exception e) {
            DebugUtil.error(e.getMessage() == null ? "get user error" : e.getMessage(), e);
        }

        return res;
    }

    /**
     * Deletes any rows for the field, then inserts one, so afterwards the field has exactly one
     * row. The two steps do not run in one transaction.
     */
    public static void setUnreadCount(Context context, String field, int count) {
        String sel = "unread_field" + "=?";
        String[] selArgs = {field};

        SqliteStore.INSTANCE.getSqliteDb(context).delete("meime_unread", sel,
                selArgs);

        ContentValues cv = new ContentValues();
        cv.put("unread_field", field);
        cv.put("unread_count", count);

        SqliteStore.INSTANCE.getSqliteDb(context).insert("meime_unread",
                null, cv);
    }

}
