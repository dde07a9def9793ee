package com.pelnora.every3.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelnora.every3.Constants;
import com.pelnora.every3.model.Meal;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * MealsData is responsible of holding all the users meals. it also responsible to set preferences
 * which adjust the times for the meals and other information which needed for the users day.
 */
public class MealsData {

    /**
     * Process-wide singleton. All state is static, and the context passed on the first create()
     * call is the one kept.
     */
    private static MealsData mealsData;
    private static Context mContext;
    private static boolean isCreated = false;

    private static List<Meal> mMeals;
    private static SharedPreferences mPreference;
    private static SharedPreferences.Editor mEditor;
    private static boolean isDayEnded = false;

    public static SimpleDateFormat dateFormatHHmm = new SimpleDateFormat("HH:mm");

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Meals are loaded before isDayEnded() runs because it reads the last meal. With no saved
     * meals the flag is already true, so the empty list is never indexed.
     */
    private MealsData(Context context){
        mMeals = new Vector<>();
        mContext = context;
        isCreated = true;

        mPreference = mContext.getSharedPreferences("every3Preferences", Context.MODE_PRIVATE);
        mEditor = mContext.getSharedPreferences("every3Preferences", Context.MODE_PRIVATE).edit();

        loadMealsFromPreference();
        isDayEnded();
    }

    /**
     * After the first call the context argument is ignored.
     */
    public static synchronized MealsData create(Context context){

        if (!isCreated){
            mealsData = new MealsData(context);
        }

        return mealsData;
    }

    /**
     * Checks if there are meals saved on preference.
     * Those meals will be the users last day meals.
     *
     */
    private void loadMealsFromPreference(){
        // Make sure there are no meals exists on the meals list
        mMeals.clear();

        // Check if meals for today are exists on preferences (first meal)
        if (!mPreference.getString("meal0", "NULL").equals("NULL")) {

            // load all saved meals from last day
            for (int i=0 ; i<6 ; i++) {
                // Slots meal0 to meal5 are read in order, so each list index equals the meal
                // position.
                Gson gson = new Gson();

                String mealStr = mPreference.getString("meal"+i, "");
                Meal meal = gson.fromJson(mealStr, Meal.class);

                mMeals.add(meal);

                Log.v(TAG, mealStr);
            }
        }
        // No saved meals, so there is no active day
        else {
            // Without "meal0" in preferences, the day counts as ended in memory.
            isDayEnded = true;
        }
    }

    /**
     * When the user ends his day, all the last days held meals will be deleted.
     *
     */
    public void clearMeals(){
        // empty the meals list.
        for (int i=0 ; i<6 ; i++) {
            // Removing the keys makes the next load find no "meal0" and treat the day as ended.
            mEditor.remove("meal" + i).commit();
            mMeals.clear();
        }
    }

    /**
     * LoadNewDay creates new day for the user with 6 meals scheduled three hours apart.
     * @param startTime time that the user picked for his start day time.
     *
     */
    public void LoadNewDay(Date startTime){
        // Make sure there are no meals exists on the meals list
        mMeals.clear();

        // Mark that the day isnt ended
        isDayEnded = false;

        // First meal delay, 30 minutes by default
        long firstDelayMilli = mPreference.getLong("FirstMealDelay", Constants.Timing.DELAY_FIRST_MEAL);

        // current time to add delay
        Date expectedTime = new Date(startTime.getTime() + firstDelayMilli);

        // Add first meal
        Meal meal = new Meal(0, expectedTime);

        Gson gson = new Gson();
        String mealStr = gson.toJson(meal);
        // Example: a start at 07:00 with the default delay of 1,800,000 ms (30 min) gives meals at
        // 07:30, 10:30, 13:30, 16:30, 19:30 and 22:30.
        mEditor.putString("meal"+0, mealStr).commit();
        mMeals.add(meal);

        // Set meals every 3 hours
        for (int i=1 ; i<6; i++){
            expectedTime = new Date(expectedTime.getTime() + Constants.Timing.MEAL_INTERVAL); // add three hours
            meal = new Meal(i, expectedTime);

            gson = new Gson();
            mealStr = gson.toJson(meal);
            mEditor.putString("meal"+i, mealStr).commit();
            mMeals.add(meal);
        }

        // The in-memory flag is reset above. This stores the same state and the start time in
        // preferences.
        mEditor.putBoolean("isDayEnded", false).commit();
        mEditor.putLong("StartedTime", startTime.getTime()).commit();
    }

    /**
     * mealInDay must be between 0 and size-1. The later meals are then readjusted through
     * updateMeal.
     */
    public void setMealEaten(int mealInDay, Date eatenTime){
        Meal meal = mMeals.get(mealInDay);
        meal.setEatenTime(eatenTime);
        updateMeal(meal);
    }

    public void setMealExpected(int mealInDay, Date expectedTime){
        Meal meal = mMeals.get(mealInDay);
        meal.setExpectedTime(expectedTime);
        updateMeal(meal);
    }

    /**
     * Used to save the changes which the user made.
     * User can set time which adjust his further meals.
     *
     */
    public void updateMeal(Meal meal){
        // meal.mMealInDay must equal the meal's list index, and it also selects the preference
        // key.
        mMeals.set(meal.mMealInDay, meal);

        updateMealPreference(meal);
        updateMeals(meal.mMealInDay);
    }

    /**
     * save meal time on preference.
     *
     */
    private void updateMealPreference(Meal meal){
        Gson gson = new Gson();
        String mealStr = gson.toJson(meal);
        mEditor.putString("meal"+meal.mMealInDay, mealStr).commit();
    }

    /**
     * After the user change the time of one of his meals we will need to readjust his remaining meals time.
     * @param changedMeal position of the changed meal; it keeps its time and the meals after it follow.
     *
     */
    private void updateMeals(int changedMeal) {

        Date expectedTime;
        boolean isSnackAutoReadjust = mPreference.getBoolean("SnackAutoReadjust", false);

        // The changed meal and those before it are not rescheduled. Its eaten time, under the same
        // rule as the loop below, or else its expected time, is the starting reference.
        Meal mealEntry = mMeals.get(changedMeal);
        if ( (changedMeal%2 == 0 | isSnackAutoReadjust) && mealEntry.isEaten() )
            expectedTime = mealEntry.getEatenTime();
        else
            expectedTime = mealEntry.getExpectedTime();

        for (int i=changedMeal+1 ; i<mMeals.size() ; i++) {

            mealEntry = mMeals.get(i);

            // An eaten meal keeps its time and becomes the reference for the next ones
            if ( (i%2 == 0 | isSnackAutoReadjust) && mealEntry.isEaten() )
                expectedTime = mealEntry.getEatenTime();

            else {
                // Schedule three hours after the previous meal
                expectedTime = new Date(expectedTime.getTime() + Constants.Timing.MEAL_INTERVAL); // three hours

                mealEntry.setExpectedTime(expectedTime);
                updateMealPreference(mealEntry);
            }
        }

    }

    public Date getMealExpectedTime(int mealInDay) {
        return mMeals.get(mealInDay).getExpectedTime();
    }

    public Date getMealEatenTime(int mealInDay) {
        return mMeals.get(mealInDay).getEatenTime();
    }

    public boolean isMealEaten(int mealInDay) {
        return mMeals.get(mealInDay).isEaten();
    }

    /**
     * Returns the position after the last meal that was eaten or whose time has passed.
     * @return current meal position
     *
     */
    public int getCurrentMeal() {
        Calendar calendar = Calendar.getInstance();
        int currentMeal = 0;

        // Returns the position after the latest meal that is eaten or already due. That is 0 when
        // none is, and size when the last one is, meaning no meal is left.
        for (int i = mMeals.size() - 1; i >= 0; i--) {
            Meal mealEntry = mMeals.get(i);

            if (mealEntry.isEaten()){
                currentMeal = i + 1;
                break;
            }
            else if ( mealEntry.isEaten() | mealEntry.getExpectedTime().before(calendar.getTime())){
                    currentMeal = i + 1;
                    break;
            }
        }

        return currentMeal;
    }

    /**
     * Counts the meals who has not been eaten.
     * @return the number of left meals.
     *
     */
    public int countRemainingMeals() {
        int remainingMeals = 0;
        Date currentTime = Calendar.getInstance().getTime();

        // Uneaten meals whose time has passed are not counted as remaining.
        for (Meal meal : mMeals)
            if (!meal.isEaten() && meal.getExpectedTime().after(currentTime))
                remainingMeals++;

        return remainingMeals;
    }

    public int getSize(){
        return mMeals.size();
    }

    /**
     * Ends the day in memory and in the "isDayEnded" preference, which SplashActivity reads.
     */
    public void endDay() {
        isDayEnded = true;
        mEditor.putBoolean("isDayEnded", true).commit();
    }

    /**
     * Checks whether the day has ended, manually or 15 minutes after the last meal.
     * @return if day has ended (variable saved only in memory and not saved)
     *
     */
    public boolean isDayEnded() {
        boolean dayEnded;

        // if manually ended
        if (isDayEnded)
                dayEnded = true;

        else {
            Calendar calendar = Calendar.getInstance();

            // automatically check if day ended
            Meal mealEntry = mMeals.get(mMeals.size() - 1);

            Date lastMealDate;

            // if last meal has been eaten
            if (mealEntry.isEaten())
                lastMealDate = mealEntry.getEatenTime();

                // if last mean has not been eaten
            else
                lastMealDate = mealEntry.getExpectedTime();

            Calendar lastMealTime = Calendar.getInstance();
            lastMealTime.setTime(lastMealDate);
            // Adds 15 minutes through the MINUTE field, with lenient rollover. Example: last meal
            // at 22:30 means the day ends after 22:45.
            lastMealTime.set(Calendar.MINUTE, lastMealTime.get(Calendar.MINUTE) + 15);
            // Once true, the cached flag stays true until LoadNewDay resets it.
            isDayEnded = calendar.after(lastMealTime);
            dayEnded = isDayEnded;
        }

        return dayEnded;
    }

    public Meal getMeal(int i){
        return mMeals.get(i);
    }

}
