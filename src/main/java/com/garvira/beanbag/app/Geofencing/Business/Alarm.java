/*
 * Broadcast receiver used as a repeating wake-up. setAlarm schedules a broadcast to this class
 * every 30 seconds, each onReceive starts MyService when it is not already running, and
 * cancelAlarm stops the schedule.
 */
package com.garvira.beanbag.app.Geofencing.Business;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class Alarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the service is checked and started, and
        // is released right after.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wakeLock.acquire();

        //to check if background service is running
        if (!isServiceRunning(context)) {
            context.startService(new Intent(context, MyService.class));
        }

        wakeLock.release();
    }

    public void setAlarm(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, Alarm.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

        // The first broadcast fires now and then every 1000 * 30 = 30000 ms, waking the device.
        alarm.setRepeating
                (
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis(),
                        1000 * 30,
                        pi
                );

    }

    public void cancelAlarm(Context context) {
        Intent intent = new Intent(context, Alarm.class);
        // Using the same Intent and request code 0 as setAlarm yields a matching PendingIntent,
        // which is what lets cancel remove the schedule.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    public boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A service counts as running when a running service has MyService's fully qualified class
        // name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MyService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
