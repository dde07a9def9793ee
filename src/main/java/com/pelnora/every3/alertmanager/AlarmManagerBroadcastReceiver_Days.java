package com.pelnora.every3.alertmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelnora.every3.model.Day;
import com.pelnora.every3.service.AlarmService_Days;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * AlarmManagerBroadcastReceiver_Days is responsible of scheduling the next alarm for each day chosen for alarm.
 * */

public class AlarmManagerBroadcastReceiver_Days extends BroadcastReceiver {

    public static final String TAG = "Day_BroadCast";
    public final static String DAY = "Day";

    /**
     * Builds the same PendingIntent that setAlarms registered and cancels it. The Day saved under
     * "Day"+dayInWeek must exist, because its fields are copied into the intent.
     */
    public static void cancelAlarms(Context context, int dayInWeek){

        SharedPreferences preferences = context.getSharedPreferences("every3Preferences", Context.MODE_PRIVATE);
        String dayStr = preferences.getString("Day"+dayInWeek, "");

        Gson gson = new Gson();
        Day day = gson.fromJson(dayStr, Day.class);

        // Extras do not count when Android matches PendingIntents, so the fixed request code 260
        // makes every weekday share one alarm slot.
        PendingIntent pendingIntent = createPendingIntent(context, day);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * FLAG_UPDATE_CURRENT keeps the existing PendingIntent with code 260 and replaces its Day
     * extra with this one.
     */
    public static PendingIntent createPendingIntent(Context context, Day day){
        Intent intent = new Intent(context, AlarmService_Days.class);
        Gson gson = new Gson();
        String dayStr = gson.toJson(day);
        intent.putExtra(DAY, dayStr);

        return PendingIntent.getService(context, 260,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void setAlarm(Context context, Calendar calendar, PendingIntent pendingIntent){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * dayInWeek follows Calendar.DAY_OF_WEEK numbering, 1 (Sunday) to 7 (Saturday), as passed from
     * onReceive. Requires a Day saved under that key.
     */
    public static void setAlarms(Context context, int dayInWeek){

        SharedPreferences preferences = context.getSharedPreferences("every3Preferences", Context.MODE_PRIVATE);
        Calendar calendar = Calendar.getInstance();
        Gson gson = new Gson();

        // Get the alarm saved for this day
        String dayStr = preferences.getString("Day"+dayInWeek, "");
        Day day = gson.fromJson(dayStr, Day.class);

        // cancel old alarm
        cancelAlarms(context, dayInWeek);

        // cancel the alarm of the following day in the week
        cancelAlarms(context, dayInWeek % 7 + 1);

        // Only hour and minute are replaced. Seconds and milliseconds stay as they are now.
        calendar.set(Calendar.HOUR_OF_DAY, day.hourOfDay);
        calendar.set(Calendar.MINUTE, day.minuteOfHour);

        int curDayInWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // Worked example: today Friday (6), target Tuesday (3) gives 7 - (6 - 3) = 4 days ahead.
        // The same weekday gives 0 days. Calendar is lenient, so a day past the month end rolls
        // into the next month.
        if (curDayInWeek > dayInWeek){
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+7-(curDayInWeek-dayInWeek));
        }
        else { // curDayInWeek <= dayInWeek
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+(dayInWeek-curDayInWeek));
        }
        // Today's start has passed: the one alarm slot goes to the next weekday's start instead.
        if (!calendar.after(Calendar.getInstance())) {
            setAlarms(context, dayInWeek % 7 + 1);
            return;
        }

        PendingIntent pendingIntent = createPendingIntent(context, day);
        setAlarm(context, calendar, pendingIntent);

        // logs the time of the next pending intent
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Log.v(TAG, "pending intent for day " + day.dayInWeek + " at " + dateFormat.format(calendar.getTime()));

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Calendar calendar = Calendar.getInstance();

        // The alarm is rescheduled from today's weekday each time the broadcast arrives.
        if (context != null)
            setAlarms(context, calendar.get(Calendar.DAY_OF_WEEK));

    }
}
