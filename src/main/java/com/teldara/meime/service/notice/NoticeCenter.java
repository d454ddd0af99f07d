/*
 * Process-wide singleton that passes unread notice counts on to registered listeners.
 * NoticeService calls onRecvNotice after saving new notices. clearUnread stores zero before
 * telling the listeners.
 */
package com.teldara.meime.service.notice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NoticeCenter {
    private static NoticeCenter instance = null;

    private List<NoticeListener> listeners = new ArrayList<NoticeListener>();

    private NoticeCenter() {
    }

    public static synchronized NoticeCenter getInstance() {
        if (instance == null) {
            instance = new NoticeCenter();
        }

        return instance;
    }

    public void clearUnread(Context context) {
        NoticeStore.setUnreadCount(context, NoticeStore.NOTICE_UNREAD, 0);
        onRecvNotice(0);
    }

    public void addListener(NoticeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NoticeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls every listener on the calling thread, in the order they were added. A listener added
     * twice is called twice.
     */
    public void onRecvNotice(int unread) {
        for (NoticeListener l : listeners) {
            l.onRecvNotices(unread);
        }
    }

}
