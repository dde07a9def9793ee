/*
 * Schedules a single alarm for the next meal still due, and cancels meal alarms, using the shared
 * MealsData list. cancelAlarms rebuilds one PendingIntent per meal position and cancels each one.
 * setAlarms first calls cancelAlarms, which also loads the MealsData field it reads next, then
 * arms the earliest uneaten future meal after the last eaten one. Any broadcast to the receiver
 * re-runs setAlarms.
 */
package com.pelnora.every3.alertmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnora.every3.data.MealsData;
import com.pelnora.every3.model.Meal;
import com.pelnora.every3.service.AlarmService_Meals;
import com.google.gson.Gson;

import java.util.Calendar;

/**
 * AlarmManagerBroadcastReceiver_Meals is responsible of scheduling the alarm for the next meal that wasn't eaten.
 */

public class AlarmManagerBroadcastReceiver_Meals extends BroadcastReceiver {

    /**
     * Filled by cancelAlarms, which setAlarms calls before it reads this field.
     */
    private static MealsData _mealsData;
    public static final String POS = "pos";


    public static synchronized void cancelAlarms(Context context){

        _mealsData = MealsData.create(context);

        for (int i=0 ; i<_mealsData.getSize() ; i++) {

            Meal meal = _mealsData.getMeal(i);
            PendingIntent pendingIntent = createPendingIntent(context, meal, i);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    public static PendingIntent createPendingIntent(Context context, Meal meal, int pos){
        Intent intent = new Intent(context, AlarmService_Meals.class);
        Gson gson = new Gson();
        String mealStr = gson.toJson(meal);
        intent.putExtra("meal", mealStr);
        intent.putExtra(POS, pos);

        // The meal position is the request code, so each position owns one slot and an intent
        // built later with the same position cancels it; FLAG_UPDATE_CURRENT swaps in the latest
        // meal extras.
        return PendingIntent.getService(context, pos,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    private static void setAlarm(Context context, Calendar calendar, PendingIntent pendingIntent){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    public static synchronized void setAlarms(Context context){

        Meal nextMeal = null;
        PendingIntent pendingIntent = null;

        if (context != null) {

            // Make sure there are no alarms.
            cancelAlarms(context);
            Calendar calendar = Calendar.getInstance();

            // Walks back from the last meal and stops at the last eaten one. Each uneaten meal
            // still in the future overwrites the pick, so the earliest wins. Example: meals 0 and
            // 1 eaten, 2 past, 3 to 5 ahead gives meal 3.
            for (int i = _mealsData.getSize() - 1; i >= 0; i--) {
                Meal mealEntry = _mealsData.getMeal(i);

                if (mealEntry.isEaten())
                    break;

                else if (!mealEntry.isEaten() & mealEntry.getExpectedTime().after(calendar.getTime())) {
                    nextMeal = mealEntry;
                    pendingIntent = createPendingIntent(context, nextMeal, i);
                }
            }


            if (nextMeal != null && pendingIntent != null) {

                calendar.setTime(nextMeal.getExpectedTime());
                setAlarm(context, calendar, pendingIntent);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        setAlarms(context);

    }
}
