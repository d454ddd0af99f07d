/*
 * Turns server notices and push messages into status-bar notifications, then calls the vibrator
 * service. displayNoticeNotify opens MainActivity, and sendLotteryNotify opens WebViewActivity
 * with the push's show_url. Both post under the same fixed id, so a newer notification of either
 * kind replaces the one showing, and clearNotify removes it.
 */
package com.teldara.meime.service.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;

import com.teldara.meime.R;
import com.teldara.meime.activity.MainActivity;
import com.teldara.meime.activity.WebViewActivity;
import com.teldara.meime.utils.CommonUtil;

/**
 * Builds status-bar notifications: Notification.Builder gives title, text and content intent, the
 * other Notification fields are then set directly.
 */
public class NotifyUtils {

    public static final int LOTTERY_WHEEL = 40961;
    public static final int LOTTERY_ERASE = 40962;
    public static final int LOTTERY_TIMER = 40963;

    /**
     * Used both as the notification id and as the PendingIntent request code.
     */
    private static final int notifyId = 48641;

    public static void displayNoticeNotify(Context mcContext, Notice notice) {
        NotificationManager notificationManager = (NotificationManager) mcContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        String message = notice.text;
        // Falls back to a fixed app title when the notice has no title.
        String from = CommonUtil.isStringNotNull(notice.title) ? notice.title : "天天抽奖汇";
        Intent notificationIntent = new Intent(mcContext, MainActivity.class);
        if (notificationIntent != null) {
            // NEW_TASK is needed to start an activity from a context that is not an activity, such
            // as the service. CLEAR_TOP reuses an existing instance of the target instead of
            // stacking another.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra("notify", "notify");
        }
        // With the shared request code, FLAG_UPDATE_CURRENT updates the existing PendingIntent for
        // the same target activity with this intent's extras rather than making a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(mcContext, notifyId,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(mcContext).setContentTitle(from)
                .setContentText(message).setContentIntent(contentIntent).getNotification();
        // The icon, ticker, time, flags, sound and LED are set on the built object, not through
        // the builder.
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = notice.text;
        notification.when = System.currentTimeMillis();
        // AUTO_CANCEL removes the notification when tapped. SHOW_LIGHTS with ledARGB and ledOnMS
        // asks for a blue LED lit for 5000 ms.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 5000;
        notificationManager.notify(notifyId, notification);
        startVibrator(mcContext);
    }

    public static void sendLotteryNotify(Context mcContext, NoticeService.LotteryPush push) {
        NotificationManager notificationManager = (NotificationManager) mcContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // pushData must be non-null; processPush checks this before calling.
        String message = push.pushData.push_text;
        // Falls back only when the title is null, not when it is empty, unlike the title check in
        // displayNoticeNotify.
        String from = push.pushData.push_title == null ? "美么:" : push.pushData.push_title;
        Intent notificationIntent = new Intent(mcContext, WebViewActivity.class);
        if (notificationIntent != null) {
            Bundle bl = new Bundle();
            bl.putString("url", push.pushData.show_url);
            notificationIntent.putExtras(bl);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra("notify", "notify");
        }
        PendingIntent contentIntent = PendingIntent.getActivity(mcContext, notifyId,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(mcContext).setContentTitle(from)
                .setContentText(message).setContentIntent(contentIntent).getNotification();
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = push.pushData.push_text;
        notification.when = System.currentTimeMillis();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 5000;
        notificationManager.notify(notifyId, notification);
        startVibrator(mcContext);
    }

    private static String getDescription(int type) {
        return "消息";
    }

    /**
     * Cancels whichever notification holds the shared id, from either sender.
     */
    public static void clearNotify(Context mcContext) {
        ((NotificationManager) mcContext.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(notifyId);
    }

    private static void startVibrator(Context mcContext) {
        Vibrator vibrator = (Vibrator) mcContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(0);
    }
}
