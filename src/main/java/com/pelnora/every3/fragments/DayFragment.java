/*
 * Shows the running day: a per-second countdown to the next meal, the meal list and an end-day
 * button. onAttach stores the context and the MealsData singleton in static fields, and
 * onCreateView binds the views, starts the countdown and arms the next meal alarm. The countdown
 * is static and uses those static views, so it must run only after both callbacks; each finished
 * timer refreshes the list and starts one for the following meal. Ending the day marks it ended,
 * returns to view 0, cancels the meal alarms and clears the stored meals.
 */
package com.pelnora.every3.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnora.every3.Constants;
import com.pelnora.every3.MainDrawer;
import com.pelnora.every3.R;
import com.pelnora.every3.adapter.MealsAdapter;
import com.pelnora.every3.alertmanager.AlarmManagerBroadcastReceiver_Meals;
import com.pelnora.every3.data.MealsData;

import java.util.Calendar;

/**
 * DayFragment is opened from HomeFragment and displays the end day button,
 * the countdown timer for the next uneaten meal and all his meals for today day.
 */

public class DayFragment extends Fragment {


    /**
     * Checked on every tick; while true, the timer restarts itself for the current meal. The
     * constructor resets it to false.
     */
    private static boolean isUpdateTimer;
    private static Context mContext;
    private Activity mActivity;

    private  static MealsData mMealsData;

    private Button mBtnEndDay;
    private static TextView mTxtNextMealTime;

    public static CountDownTimer timer;
    private static MealsAdapter mMealsAdapter;
    private ListView mMealsList;

    public DayFragment() {
        isUpdateTimer = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_day, container, false);

        // Get layout parts
        mBtnEndDay = (Button) rootView.findViewById(R.id.dayEndButton);
        mTxtNextMealTime = (TextView) rootView.findViewById(R.id.txtNextMealTime);
        mMealsList = (ListView) rootView.findViewById(R.id.dayMealsLW);
        // The adapter is kept static so the countdown can refresh the list when a meal's time
        // arrives.
        mMealsList.setAdapter(mMealsAdapter = new MealsAdapter(mContext));
        mMealsList.setEmptyView(rootView.findViewById(android.R.id.empty));
        mTxtNextMealTime.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/futuranormal.ttf"));

        setEndDayButton();
        startCountDown();
        // Arms the alarm for the next due meal each time this view is built.
        AlarmManagerBroadcastReceiver_Meals.setAlarms(mContext);

        return rootView;
    }

    /**
     * End day button
     */
    private void setEndDayButton(){

        mBtnEndDay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                endDay();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // MealsData.create builds the list on first use and returns the same object on later
        // calls.
        mContext = getActivity();
        this.mActivity = activity;
        mMealsData = MealsData.create(mContext);
    }

    /**
     * Called on endDay button pressed
     */
    private void endDay(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        int remainingMeals = mMealsData.countRemainingMeals();
        builder.setTitle(getString(R.string.end_dialog_day));

        if(remainingMeals != 0)
            builder.setMessage(getString(R.string.there_are) + " " + remainingMeals + " " + getString(R.string.meals_left) + ".");

        else
            builder.setMessage(getString(R.string.you_are_about_to_end_your_day));

        builder.setPositiveButton(getString(R.string.finish), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Set day ended
                mMealsData.endDay();

                // move to home
                ((MainDrawer)mActivity).displayView(0);

                // Must come before clearMeals: cancelAlarms rebuilds each meal's PendingIntent
                // from the meal list, so an emptied list would leave the alarms armed.
                AlarmManagerBroadcastReceiver_Meals.cancelAlarms(mContext);

                // empty the meals list.
                mMealsData.clearMeals();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog endDayDialog = builder.create();
        endDayDialog.show();
    }

    /**
     * This will start the next meal countdown timer and tick every second.
     * When the timer is flagged for update it restarts for the current meal.
     * Will also update list to make sure it displays late meals for the user.
     */
    public static void startCountDown(){

        // Drops any running timer so only one countdown drives the text.
        if (timer != null)
            timer.cancel();

        Calendar calendar = Calendar.getInstance();

        int curMealPos = mMealsData.getCurrentMeal();

        // getCurrentMeal gives the position after the last eaten or passed meal; a value equal to
        // the size means no meal is left.
        if (curMealPos < mMealsData.getSize()) {

            // Add 30 seconds to the timer to be sure that the last meal will set to eaten.
            long millisToNextMeal = mMealsData.getMealExpectedTime(curMealPos).getTime() + Constants.Timing.COUNTDOWN_DELAY - calendar.getTimeInMillis();

            // Example: a meal due in 10 minutes runs for 10 minutes plus the delay. The ticks show
            // the 10 minutes shrinking, then the extra window shows the "now" text until onFinish.
            timer = new CountDownTimer(millisToNextMeal, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                    if (isUpdateTimer) {
                        cancel();
                        startCountDown();
                    }

                    else if (millisUntilFinished > Constants.Timing.COUNTDOWN_DELAY) {
                        String fixedTime = millisToString(millisUntilFinished - Constants.Timing.COUNTDOWN_DELAY);
                        mTxtNextMealTime.setText(fixedTime);
                    }

                    else {
                        mTxtNextMealTime.setText(mContext.getString(R.string.now));
                    }
                }

                @Override
                public void onFinish() {
                    // By now the meal's time has passed, so the list is redrawn and the next call
                    // moves on to the following meal.
                    mMealsAdapter.notifyDataSetChanged();
                    startCountDown();
                }
            };
            timer.start();


        } else
            mTxtNextMealTime.setText(mContext.getString(R.string.no_more_meals_today));

    }

    /**
     * Parse time miliseconds to String.
     * @param millis time which needs to be parsed.
     * @return time which has been parsed to string
     *
     */
    private static String millisToString(long millis){
        String time = "";

        // Splits the time into whole hours, leftover minutes and seconds; seconds appear only
        // under an hour. Example: 3725000 ms gives hour 1, minute 2, second 5 and shows 1 h : 02
        // min.
        long second = millis / 1000;
        long minute = second / 60;
        int hour = (int)(minute / 60);
        minute -= hour * 60;
        second -= (minute*60) + ( (hour*60) * 60);

        if (hour != 0)
            time += hour + " " + mContext.getString(R.string.h) + " : ";

        if (minute < 10)
            time += "0" + minute + " " + mContext.getString(R.string.min) + " ";
        else
            time += minute + " " + mContext.getString(R.string.min);

        if (hour == 0)
            if (second < 10)
                time += " : 0" + second + " " + mContext.getString(R.string.sec);
            else
                time += " : " + second + " " + mContext.getString(R.string.sec);

        return time;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops ticks that would otherwise write to this destroyed fragment's static views.
        if (timer != null){
            timer.cancel();
        }
    }

}
