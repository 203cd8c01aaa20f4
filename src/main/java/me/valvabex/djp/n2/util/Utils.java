/*
 * Static helpers used across the app: typed reads and writes on the default shared preferences,
 * toast and log shortcuts, and refreshAlarm, which turns the stored reminder time into a repeating
 * daily alarm aimed at AlarmReceiver.
 */
package me.valvabex.djp.n2.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;

import me.valvabex.djp.n2.AlarmReceiver;

public class Utils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getValue(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static int getValue(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static boolean getValue(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void put(Context context, String key, String value) {
        // apply writes to disk in the background, but the next getValue sees the new value at
        // once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void log(String msg) {
        // String.valueOf makes a null message log as "null".
        Log.d("djp.n2", String.valueOf(msg));
    }

    public static void err(String msg) {
        Log.e("djp.n2", String.valueOf(msg));
    }

    public static void err(String format, Object... args) {
        err(String.format(format, args));
    }

    public static void refreshAlarm(Context context) {
        String time = getValue(context, "PREF_NOTI_TIME", "");
        // With no stored time nothing is scheduled, and an alarm set earlier is left untouched.
        if (time.isEmpty()) {
            return;
        }
        // Expects "HH:mm": a value without a colon throws on hm[1], and a non-number throws
        // NumberFormatException.
        String[] hm = time.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        calendar.set(Calendar.SECOND, 0);
        // A time already passed today, or equal to now, moves to tomorrow: "07:05" stored at 09:00
        // first fires tomorrow at 07:05.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DATE, 1);
        }
        // Request code 0 with the same Intent gives a matching PendingIntent on every call, so
        // setRepeating replaces the earlier alarm rather than adding another.
        PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, intent);
    }
}
