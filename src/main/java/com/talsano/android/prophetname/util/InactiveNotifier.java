/*
 * Reminds the user after a stretch of inactivity. update arms a one-shot alarm INACTIVITY_DURATION
 * ahead and cancel disarms it. When the alarm fires, Receiver posts a notification that opens
 * MainActivity. update and cancel build the same broadcast intent with request code 0, so both
 * address one shared PendingIntent.
 */
package com.talsano.android.prophetname.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.talsano.android.prophetname.MainActivity;
import com.talsano.android.prophetname.R;

public class InactiveNotifier {

    /**
     * A fixed id, so a newer reminder replaces one that is still shown rather than stacking.
     */
    private static final int PUSH_NOTIFICATION_ID = 121;

    public static void update(Context context) {
        Intent intent = new Intent(context, Receiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Setting an alarm with an equal PendingIntent replaces the earlier one, so each call
        // moves the deadline to seven days from now. RTC does not wake the device; the alarm is
        // delivered when the device next wakes.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + MyConstants.INACTIVITY_DURATION, pIntent);
    }

    public static void cancel(Context context) {
        Intent intent = new Intent(context, Receiver.class);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, and in that case
        // there is no alarm to cancel.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if(pIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pIntent);
        }
    }

    public static void notifyUser(Context context) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Tapping the notification dismisses it.
        builder.setAutoCancel(true);
        builder.setContentTitle(context.getString(R.string.inact_notify_title));
        builder.setContentText(context.getString(R.string.inact_notify_msg));
        builder.setSmallIcon(R.drawable.ic_logo);

        builder.setDefaults(Notification.DEFAULT_LIGHTS);

        Intent actIntent = new Intent(context, MainActivity.class);

        // Bring an existing MainActivity to the top, clearing activities above it
        actIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(context, 101, actIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);

        // Gets an instance of the NotificationManager service
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotificationManager.notify(PUSH_NOTIFICATION_ID, builder.build());
    }

    public static class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            notifyUser(context);
        }
    }
}
