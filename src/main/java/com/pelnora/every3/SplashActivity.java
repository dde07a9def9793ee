/*
 * Routes app launch to MainDrawer: it prepares MealsData, records whether this is the first login,
 * and picks the starting navigation from whether the last day ended, then finishes itself so back
 * does not return here.
 */
package com.pelnora.every3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.pelnora.every3.data.MealsData;

public class SplashActivity extends Activity
{
    protected final String TAG = MainDrawer.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.v(TAG, "SPLASH");

        MealsData.create(getApplicationContext());
        boolean isFirstLogin = HelperClass.checkFirstLogin(this);

        Intent mainIntent = new Intent(SplashActivity.this, MainDrawer.class);
        mainIntent.putExtra(Constants.Preferences.FIRST_LOGIN, isFirstLogin);

        SharedPreferences sharedPreferences = getSharedPreferences("every3Preferences",MODE_PRIVATE);
        // With no saved value isDayEnded is true, giving displayNavigation 0; only a stored false
        // gives 1.
        boolean isDayEnded = sharedPreferences.getBoolean("isDayEnded",true);
        if (isDayEnded) {
            mainIntent.putExtra("displayNavigation",0);
        }
        else {
            mainIntent.putExtra("displayNavigation",1);
        }
        startActivity(mainIntent);
        finish();
    }
}
