package com.velritia.sfa.sync.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class MyScheduleReceiver extends BroadcastReceiver {

    private static final String TAG = "syncs.MyScheduleReceiver";
	private static final long REPEAT_TIME = 1000 * 60 * 2; // 2 mins
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Reinstalls the repeating alarm whenever this receiver fires.
        Set(context); // use it for auto start the service with a repeating
        				// scheduler
    }
    
    /**
     * FLAG_CANCEL_CURRENT replaces any earlier pending intent, so calling Set again reschedules
     * the alarm instead of adding a second one.
     */
    public static void Set(Context context) {
        AlarmManager service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, MyStartServiceReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar cal = Calendar.getInstance();
        // Start 2 minutes from now
        cal.add(Calendar.SECOND, 120);
        //Fetch every 2 minutes
        // InexactRepeating allows Android to optimize the energy consumption
        service.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), REPEAT_TIME, pending);
    }
}
