/*
 * Runs when a meal alarm fires: it reads the Meal JSON in the "meal" extra and posts a reminder
 * naming that meal, with an "eat" action offered on a paired wearable. It plays the chosen sound
 * and re-arms the meal alarms. Between 9:00 and 22:59, when the alert preference is on, it also
 * opens a reminder activity with the same meal JSON.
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
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pelnora.every3.ActionEatActivity;
import com.pelnora.every3.Every3Application;
import com.pelnora.every3.NotificationActivity;
import com.pelnora.every3.R;
import com.pelnora.every3.SplashActivity;
import com.pelnora.every3.alertmanager.AlarmManagerBroadcastReceiver_Meals;
import com.pelnora.every3.model.Meal;
import com.google.gson.Gson;

import java.util.Calendar;

public class AlarmService_Meals extends Service {
    /**
     * One fixed id, so a new meal reminder replaces any reminder still shown.
     */
    public static final int NOTIFICATION_ID = 1604;

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(final Intent intent, final int flags ,final int startId) {
        Log.v("Notification_Started", "Notification");
        // A sticky restart can bring a null intent; then no reminder is shown and no alarm is
        // re-armed.
        if(intent!=null)
        {
            Thread startTracking=new Thread(new Runnable() {
                @Override
                public void run() {
                    ((Every3Application)getApplication()).getTracker(Every3Application.TrackerName.APP_TRACKER);
                }

            });
            startTracking.start();
            SharedPreferences settings = getSharedPreferences("every3Preferences", Context.MODE_PRIVATE);
            Intent activity = new Intent(this, SplashActivity.class);
            activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this, 0,
                    activity,
                    PendingIntent.FLAG_UPDATE_CURRENT
                            | PendingIntent.FLAG_ONE_SHOT);
            String sMeal = intent.getStringExtra("meal");
            Gson gson=new Gson();
            Meal meal=gson.fromJson(sMeal,Meal.class);

            String[] meals=getResources().getStringArray(R.array.meals);
            // mMealInDay indexes the meals name array, so it must lie within that array's bounds.
            String name=meals[meal.mMealInDay];
            String article=" ";

            // Only a meal named "snack", in any case, gets an article: "Snack" yields
            // you_should_eat + " a Snack " + now; other names get a single space.
            if(name.toLowerCase().equals("snack"))
                article=" a ";
            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
                    this).setSmallIcon(R.drawable.ic_stat_notify)
                    .setContentTitle(getString(R.string.meal_reminder))
                    .setContentText(getString(R.string.you_should_eat) + article + name + " " +
                            getString(R.string.now))
                    .setContentIntent(pendingIntent);

            Intent eatIntent=new Intent(this,ActionEatActivity.class);
            // The meal goes back out as JSON under "Meal", capital M, for the eat screen;
            // CLEAR_TOP with SINGLE_TOP reuses an instance already on top.
            eatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle b=new Bundle();
            b.putString("Meal", gson.toJson(meal));
            eatIntent.putExtras(b);

            PendingIntent eatPending= PendingIntent.getActivity(this,0,eatIntent,PendingIntent.FLAG_ONE_SHOT
                    | PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Action eatAction=new NotificationCompat.Action.Builder(R.drawable.ic_action_accept, "eat", eatPending).build();
            // Added through the WearableExtender, so the action shows on a paired wearable rather
            // than among the phone notification's actions.
            mNotifyBuilder.extend(new NotificationCompat.WearableExtender().addAction(eatAction));

            Log.v("Service", meal.getExpectedTime().toString());


            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification latestNotification = mNotifyBuilder.build();
            // Overwrites all flags so the notification is dismissed when tapped.
            latestNotification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(NOTIFICATION_ID, latestNotification);
            try {
                Uri soundUri;
                String sUri=settings.getString("NotificationUri", null);
                if(sUri!=null)
                    soundUri=Uri.parse(sUri);
                else
                    soundUri=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
                r.play();
            } catch (Exception e) {}

            AlarmManagerBroadcastReceiver_Meals.setAlarms(this);


            Calendar c = Calendar.getInstance();
            boolean alert = settings.getBoolean("alert", false);
            // All three tests are evaluated; hours above 8 and below 23 allow 9:00 through 22:59,
            // and alert defaults to off.
            boolean open = (c.get(Calendar.HOUR_OF_DAY) < 23) & alert & (c.get(Calendar.HOUR_OF_DAY) > 8);

            if (open) {
                Intent notificationMessage = new Intent(this, NotificationActivity.class);
                // Passes on the received JSON string unchanged.
                notificationMessage.putExtra("meal", sMeal);
                // NEW_TASK lets a service start an activity; together with CLEAR_TASK it clears
                // any task the activity already has.
                notificationMessage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(notificationMessage);
            }
        }
        return START_STICKY;
    }

}
