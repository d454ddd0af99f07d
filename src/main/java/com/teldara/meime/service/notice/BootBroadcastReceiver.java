/*
 * Starts NoticeService on every broadcast it receives, without checking the intent's action.
 */
package com.teldara.meime.service.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, NoticeService.class));
    }
}
