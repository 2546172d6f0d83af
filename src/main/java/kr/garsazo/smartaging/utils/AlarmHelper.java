/*
 * Starts, checks and cancels one repeating broadcast to AlarmReceiver. All three build the same
 * PendingIntent (same receiver, same request code, no action), so the check and the cancel find
 * the alarm that alarmStart set.
 */
package kr.garsazo.smartaging.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import kr.garsazo.smartaging.receiver.AlarmReceiver;

/**
 * The repeating alarm that has AlarmReceiver start the location report.
 */
public class AlarmHelper {
    private static final int ALARM_REQUEST_CODE = 0;
    /**
     * 5 × 60 × 1000 = 300 000 ms, one report every five minutes; the first one fires at once,
     * because the start time is now.
     */
    private static final long ALARM_INTERVAL = 5 * 60 * 1000;

    public static void alarmStart(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                ALARM_INTERVAL, getAlarmIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static boolean alarmRunningCheck(Context context) {
        // FLAG_NO_CREATE returns null instead of creating an intent, so this is false before
        // alarmStart and again after alarmCancel has cancelled it.
        return getAlarmIntent(context, PendingIntent.FLAG_NO_CREATE) != null;
    }

    public static void alarmCancel(Context context) {
        PendingIntent alarmIntent = getAlarmIntent(context, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
        alarmIntent.cancel();
    }

    private static PendingIntent getAlarmIntent(Context context, int flags) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        return PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, flags);
    }
}
