/*
 * Runs when a weekday alarm fires, reading the Day sent as JSON in the "Day" extra. If the stored
 * current day lies before now, auto start is enabled and the day has ended, an auto day loads a
 * new day of meals from its start time, posts and sounds a notification, re-arms the meal alarms
 * and records the new current day. For any non-null intent it then arms the alarm for the next
 * weekday, so each day alarm schedules its successor.
 */
package com.pelnora.every3.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pelnora.every3.Every3Application;
import com.pelnora.every3.HelperClass;
import com.pelnora.every3.R;
import com.pelnora.every3.SplashActivity;
import com.pelnora.every3.alertmanager.AlarmManagerBroadcastReceiver_Days;
import com.pelnora.every3.alertmanager.AlarmManagerBroadcastReceiver_Meals;
import com.pelnora.every3.data.MealsData;
import com.pelnora.every3.model.Day;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;

public class AlarmService_Days extends Service {
    private final String TAG=getClass().getName();
    /**
     * A fixed id makes each new-day notification replace the previous one.
     */
    private final int ID=701;

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(final Intent intent, final int flags ,final int startId) {
        // A sticky service can be restarted by the system with a null intent; then nothing runs
        // and no further day alarm is set.
        if(intent!=null)
        {
            // Only asks the application for its app tracker, off the main thread; the returned
            // tracker is not used here.
            Thread startTracking=new Thread(new Runnable() {
                @Override
                public void run() {
                    ((Every3Application)getApplication()).getTracker(Every3Application.TrackerName.APP_TRACKER);
                }

            });
            startTracking.start();
            Log.v(TAG, "AlarmService_Days called");
            SharedPreferences settings = getSharedPreferences("every3Preferences", Context.MODE_PRIVATE);
            String sDay= intent.getStringExtra("Day");
            Gson gson=new Gson();
            Day day=gson.fromJson(sDay, Day.class);
            Date curDate=HelperClass.getCurrentDay(this).getTime();
            Date today=Calendar.getInstance().getTime();
            // Both tests are always evaluated; auto start defaults to off when the preference was
            // never saved.
            if (curDate.before(today)&settings.getBoolean("IsAutoStart", false)) {
                if (HelperClass.isDayEnded(this)) {
                    Intent activity = new Intent(this, SplashActivity.class);
                    activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Tapping opens the splash activity; the pending intent works only once.
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            this, 0,
                            activity,
                            PendingIntent.FLAG_UPDATE_CURRENT
                                    | PendingIntent.FLAG_ONE_SHOT);
                    MealsData mealsData=MealsData.create(this);
                    // Days without auto start load no meals and send no notification; they only
                    // reschedule.
                    if(day.isAuto) {
                        mealsData.LoadNewDay(day.getStartTime().getTime());
                        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
                                this).setSmallIcon(R.drawable.ic_stat_notify)
                                .setContentTitle(getString(R.string.your_day_is_started))
                                .setContentText(day.strTime())
                                .setContentIntent(pendingIntent);
                        Log.v(TAG, "New day started " + day.dayInWeek + ", " + day.strTime());

                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


                        Notification latestNotification = mNotifyBuilder.build();
                        // Assigning replaces all other flags, so the notification is dismissed
                        // when tapped.
                        latestNotification.flags = Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(ID, latestNotification);
                        try {
                            Uri soundUri;
                            // A sound saved in preferences wins; otherwise the system's default
                            // notification sound plays.
                            String sUri = settings.getString("NotificationUri", null);
                            if (sUri != null)
                                soundUri = Uri.parse(sUri);
                            else
                                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
                            r.play();
                        } catch (Exception e) {
                        }
                        // Meal alarms are re-armed only after the new day's meals are loaded.
                        AlarmManagerBroadcastReceiver_Meals.setAlarms(this);
                        HelperClass.setCurrentDay(this,Calendar.getInstance().getTime());
                    }
                }
            }
            // Calendar numbers Sunday as 1 to Saturday as 7, so this picks the next weekday and
            // wraps: 3 gives (3%7)+1=4, and 7 gives (7%7)+1=1.
            AlarmManagerBroadcastReceiver_Days.setAlarms(this, (day.dayInWeek%7)+1);
        }
        // Asks the system to recreate the service if it is killed, which is how the null intent
        // above arises.
        return START_STICKY;
    }

}
