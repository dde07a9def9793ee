/*
 * Marks a meal as eaten without showing any screen. It reads the meal as JSON from the launching
 * intent, records the current time as that meal's eaten time through MealsData, cancels the meal
 * notification and finishes at once.
 */
package com.pelnora.every3;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;

import com.pelnora.every3.data.MealsData;
import com.pelnora.every3.model.Meal;
import com.pelnora.every3.service.AlarmService_Meals;
import com.google.gson.Gson;

import java.util.Calendar;

/**
 * Dummy activity that record event from button click
 * this activity does not have layout
 */
public class ActionEatActivity extends Activity {
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundleObject = getIntent().getExtras();

        Gson gson = new Gson();
        // The extra key read here is "Meal", and the intent must carry it, since the bundle and
        // its JSON string are used without checks.
        Meal meal = gson.fromJson(bundleObject.getString("Meal"), Meal.class);

        // finding current time
        Calendar currentTime = Calendar.getInstance();

        MealsData mealsData = MealsData.create(this);
        mealsData.setMealEaten(meal.mMealInDay, currentTime.getTime());

        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(AlarmService_Meals.NOTIFICATION_ID);

        finish();
    }
}
