/*
 * Handles the daily alarm broadcast by posting a study reminder notification, unless the user has
 * turned reminders off in shared preferences.
 */
package me.valvabex.djp.n2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.valvabex.djp.n2.util.Utils;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reminders count as on when the key has never been stored.
        if (!Utils.getValue(context, "PREF_SET_NOTI", true)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("study", "학습 알림", NotificationManager.IMPORTANCE_DEFAULT));
        // The fixed ID 1 makes each day's reminder replace the previous one instead of stacking.
        manager.notify(1, new Notification.Builder(context, "study")
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentText("오늘의 단어를 공부할 시간입니다.")
                .build());
    }
}
