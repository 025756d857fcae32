/*
 * Schedules six reminder broadcasts to MyReceiver for evenings over the next two weeks, and
 * cancels them again. nextTriggerTime picks a base midnight, and scheduleReminders adds each
 * reminder's day offset and evening time to it. cancelReminders rebuilds matching PendingIntents
 * through buildPendingIntent. Each reminder is keyed by its id, 1 to 6, which serves as both the
 * request code and the "id" extra.
 */
package app.chess;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalnolia.chess.AndroidLauncher;
import com.jalnolia.chess.MyReceiver;

import app.util.RandomHolder;

import java.util.Calendar;
import java.util.Date;

public class AlarmScheduler {
    /**
     * Indexed by reminder id, so entry 0 is never read; ids 1 to 6 fall 0, 1, 2, 3, 6 and 13 days
     * after the base.
     */
    public static int[] dayOffsets = {0,0,1,2,3,6,13};
    public static boolean remindsToday;

    public static void scheduleReminders(Context context) {
        try {
            // At 10:30 the base is today's midnight, so id 1 fires today between 19:00 and 19:59;
            // at 20:00 the base is tomorrow's midnight.
            long time = nextTriggerTime();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (int id = 1; id <= 6; id++) {
                // 19:00 on the offset day, plus a random minute within the hour
                long nextTime = time + dayOffsets[id] * 24 * 60 * 60 * 1000;
                // The day product is computed in int; the largest case, 13 days, is 1,123,200,000
                // ms, which is below the int limit.
                nextTime += 19 * 60 * 60 * 1000;
                nextTime += (long) RandomHolder.getRandom().nextInt(60) * 60 * 1000;
                Intent intent = new Intent(context, MyReceiver.class).setAction(AndroidLauncher.class.getName());
                intent.putExtra("id", id);
                // Using the id as the request code keeps the six PendingIntents distinct.
                // FLAG_IMMUTABLE is added from API 23 on.
                alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelReminders(Context context) {

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int id = 1; id <= 6; id++) {
            // Built from the same receiver, action and request code that scheduleReminders used
            // for each id.
            alarmManager.cancel(buildPendingIntent(context, id, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT));
        }

    }

    public static PendingIntent buildPendingIntent(Context context, int id, int flags) {
        Intent intent = new Intent(context, MyReceiver.class).setAction(AndroidLauncher.class.getName()).putExtra("id", id);
        return PendingIntent.getBroadcast(context, id, intent, flags);
    }

    public static long nextTriggerTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // remindsToday is set true before 19:00, when the first reminder still falls today, and
        // false from 19:00 on.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 19) {
            remindsToday = false;
            // Hour 24 rolls over to the next day's midnight because Calendar is lenient by
            // default.
            calendar.set(Calendar.HOUR_OF_DAY, 24);
        } else {
            remindsToday = true;
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }
}
