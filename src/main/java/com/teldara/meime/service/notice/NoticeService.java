/*
 * Background service that polls the server for new notices and push messages and shows them as
 * status-bar notifications. The first onStartCommand starts a worker thread, which waits 15
 * seconds and then loops with no end. Each round queues a notice request only when a user is
 * logged in, and a push request only when the push switch is on. It then sleeps 30 seconds on WiFi
 * or 5 minutes otherwise. Each request sends the largest id seen so far, and its response handler
 * stores the new maximum, saves and shows the items, and updates the unread count.
 */
package com.teldara.meime.service.notice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.teldara.meime.MainApp;
import com.teldara.meime.domain.response.RequestURL;
import com.teldara.meime.utils.LoginUtils;
import com.teldara.meime.utils.QLog;
import com.teldara.meime.utils.net.AuthRequest;
import com.teldara.meime.utils.net.NetStateManager;
import com.teldara.meime.utils.sqlite.StaticStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeService extends Service implements Runnable {
    /**
     * Volley queue created once in onCreate. The worker thread only adds requests to it, and the
     * listeners run later, so the loop never waits for replies.
     */
    protected RequestQueue mQueue;
    private Thread serviceT = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mQueue = Volley.newRequestQueue(MainApp.getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // serviceT stops a second polling loop from starting when the service is started again.
        if (serviceT == null) {
            serviceT = new Thread(this);
            serviceT.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void run() {

        try {
            // Initial 15-second delay before the first poll.
            Thread.sleep(15 * 1000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        for (; ; ) {
            try {
                // Each poll has its own try block, so an exception while queuing the notice
                // request still lets the push poll run.
                try {
                    QLog.e("pullingNotice", "pullingNotice-------------->>>>>>>");
                    pullingNotice();
                } catch (Exception e) {
                }
                try {
                    QLog.e("pullingPush", "pullingPush-------------->>>>>>>");
                    pullingPush();
                } catch (Exception e) {
                }
                /*
                 * wifi 30秒间隔 非wifi 5分钟间隔
                 */
                if (NetStateManager.getCurrNetState() == NetStateManager.NetState.WIFI) {
                    // 30 seconds on WiFi; every other network state, including no connection,
                    // waits 5 minutes.
                    Thread.sleep(30 * 1000);
                } else {
                    Thread.sleep(5 * 60 * 1000);
                }
            } catch (Exception e) {
                // An interrupted sleep lands here, and the loop goes on to the next round at once.
                Log.e("notice_center", e.getMessage());
            }
        }
    }

    /**
     * Runs only when the stored push switch equals "on", ignoring case. It posts push_since_id
     * with the stored push cursor, which is 0 when none has been stored.
     */
    private void pullingPush() {
        String push = StaticStore.getPushSwitch(NoticeService.this);
        if ("on".equalsIgnoreCase(push)) {
            long since_id = NoticeStore.getPushMaxSinceId(NoticeService.this);
            mQueue.add(new AuthRequest(Request.Method.POST, RequestURL.PUSH,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String httpResult) {
                            QLog.e("pullingNotice--httpResult", httpResult + "-------------->>>>>>>");
                            try {
                                // A parse failure is dropped before the cursor is saved, so the
                                // next round asks for the same range again.
                                processPush(httpResult);
                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("push_since_id", since_id + "");
                    return params;
                }
            });
        }
    }

    /**
     * Saves max_since_id from the reply before showing anything, so the next request starts past
     * this push even if the notification fails. With no pushData, only the cursor moves. Example:
     * the stored cursor is 0 and the reply has max_since_id 12 with pushData; a notification is
     * shown, and the next request sends 12.
     */
    private void processPush(String httpResult) throws IOException {
        LotteryPush lotteryPush = JSONObject.parseObject(httpResult, LotteryPush.class);

        NoticeStore.setPushMaxSinceId(this, lotteryPush.max_since_id);
        if (lotteryPush.pushData != null) {
            NotifyUtils.sendLotteryNotify(this, lotteryPush);
        }
    }

    /**
     * Posts since_id with the stored notice cursor, which is 0 when none is stored; it sends
     * nothing while no user is logged in.
     */
    private void pullingNotice() {
        if (LoginUtils.isLogined(this)) {
            final long max_since_id = NoticeStore.getNoticeMaxSinceId(this);
            mQueue.add(new AuthRequest(Request.Method.POST, RequestURL.NOTICE,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String httpResult) {
                            QLog.e("pullingNotice--httpResult", httpResult + "-------------->>>>>>>");
                            try {
                                processNotice(httpResult);
                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("since_id", max_since_id + "");
                    return params;
                }
            });
        }
    }

    /**
     * Saves the reply's max_since_id first. It then stores each notice in the list and shows a
     * notification for it, adds their count to the stored unread total and sends out the new
     * total. Example: 3 notices arrive while 2 are unread, so 5 is stored and passed to listeners.
     * An empty or missing list changes only the cursor.
     */
    private void processNotice(String jsonStr) throws IOException {
        JSONObject response = JSONObject.parseObject(jsonStr);
        long max_since_id = response.getLong("max_since_id");
        NoticeStore.setNoticeMaxSinceId(this, max_since_id);
        int unread = 0;
        List<Notice> notices = JSONObject.parseArray(response.getString("notices"), Notice.class);
        if (notices != null) {
            unread = notices.size();
        }
        if (unread > 0) {
            QLog.e("unread", unread + "-------------->>>>>>>");
            for (int i = 0; i < notices.size(); i++) {
                NoticeStore.insertNotice(this, notices.get(i));
                // Every notice uses the same notification id, so only the last one in the list
                // stays visible.
                NotifyUtils.displayNoticeNotify(this, notices.get(i));
            }
            int otherUnread = NoticeStore.getUnreadCount(this, NoticeStore.NOTICE_UNREAD);
            NoticeStore.setUnreadCount(this, NoticeStore.NOTICE_UNREAD, unread + otherUnread);
            NoticeCenter.getInstance().onRecvNotice(unread + otherUnread);

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    /**
     * Shape of the push reply as parsed by fastjson. When pushData is null, processPush shows
     * nothing.
     */
    public static class LotteryPush {
        public long max_since_id;
        public PushData pushData;
    }

    public static class PushData {
        public long push_id;
        public String push_title;
        public String push_text;
        public String show_url;
    }
}
