/*
 * Starts SyncService through Context.startService each time a broadcast reaches onReceive; the
 * received intent's action and extras are not read.
 */
package com.velritia.sfa.sync.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the alarm MyScheduleReceiver sets: each time it fires, the sync service is started.
 */
public class MyStartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, SyncService.class));
    }
}
