/*
 * Routes two kinds of broadcast to services. An intent with the geofence action is forwarded, with
 * all its extras, to the geofence service. Any other intent, such as the alarm's action-less one,
 * starts the location report.
 */
package kr.garsazo.smartaging.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.garsazo.smartaging.GeofenceTransitionsIntentService;
import kr.garsazo.smartaging.GetLocationService;

/**
 * Starts the geofence service on a geofence transition, and the location report on the alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("GEOFENCE_TRIGGER_ACTION".equals(intent.getAction())) {
            Intent serviceIntent = GeofenceTransitionsIntentService.newIntent(context);
            serviceIntent.putExtras(intent);
            context.startService(serviceIntent);
        } else {
            context.startService(GetLocationService.newIntent(context));
        }
    }
}
