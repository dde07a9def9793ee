/*
 * Static helpers over one SharedPreferences file, storing each weekday schedule and six meals as
 * Gson JSON under numbered keys, plus the current day as a dd/MM/yyyy string and several flags.
 * Every public method first calls initPreferences if the cached preferences are null, so the
 * preferences, editor and day names load lazily and are shared by all later calls. checkFirstLogin
 * seeds defaults through setDefaultPreferences, the loaders read the stored JSON back, and
 * getCurrentDay and getNextDay turn the stored date into calendars for the end of the current day
 * and the start of the next.
 */
package com.pelnora.every3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pelnora.every3.model.Day;
import com.pelnora.every3.model.Meal;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HelperClass {

    public static String[] daysNames;
    private static SharedPreferences.Editor editor;
    private static SharedPreferences preferences;
    private static String TAG = HelperClass.class.getSimpleName();
    public static SimpleDateFormat dateFormatHHmm = new SimpleDateFormat("HH:mm");

    private static void initPreferences(Context context) {
        preferences = context.getSharedPreferences(Constants.Preferences.FILE_NAME, Context.MODE_PRIVATE);
        // Every put through this editor is followed by commit(), so each write is saved
        // synchronously before the method goes on.
        editor = context.getSharedPreferences(Constants.Preferences.FILE_NAME, Context.MODE_PRIVATE).edit();
        daysNames = context.getResources().getStringArray(R.array.days);
    }

    /**
     * Check if first login
     *
     * @return true if app first launched
     */
    public static boolean checkFirstLogin(Context context) {
        boolean isFirstLogin = false;
        if (preferences == null)
            initPreferences(context);
        // A missing stored version reads as 1.0, so a fresh install counts as a version change
        // unless versionName is exactly 1.0. Both strings must parse as decimal numbers.
        String lastVersion = preferences.getString(Constants.Preferences.VERSION_NUMBER, "1.0");
        String currentVersion = "0";
        try {
            currentVersion = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Double.parseDouble(currentVersion);

        // Runs on every call while the stored version is below 1.36, before the version is
        // updated. On a fresh install the key is removed here and then set to true again by
        // setDefaultPreferences.
        if (Double.parseDouble(lastVersion) < 1.36) {
            editor.remove(Constants.Preferences.SNACK_AUTO_READJUST).commit();
        }

        if (!lastVersion.equals(currentVersion)) {
            editor.putString(Constants.Preferences.VERSION_NUMBER, currentVersion).commit();
            // Defaults are written only while FIRST_LOGIN is unset or true. Once it is cleared,
            // later version changes just store the new version and return false.
            isFirstLogin = preferences.getBoolean(Constants.Preferences.FIRST_LOGIN, true);
            if (isFirstLogin) {
                setDefaultPreferences(context);
                editor.putBoolean(Constants.Preferences.FIRST_LOGIN, false).commit();
            }

        }
        return isFirstLogin;
    }

    /**
     * Set default first time every things
     */
    public static void setDefaultPreferences(Context context) {
        if (preferences == null)
            initPreferences(context);
        Gson gson = new Gson();
        // Seeds keys 1 to 7 with a Day named from daysNames[i - 1], skipping any slot already
        // stored so existing schedules survive. A missing key reads as the literal "null" marker.
        for (int i = 1; i <= 7; i++) {
            Day day = new Day(true, 8, 0, daysNames[i - 1], i);
            if (preferences.getString(Constants.Preferences.DAY + i, "null").equals("null"))
                editor.putString(Constants.Preferences.DAY + i, gson.toJson(day)).commit();
        }

        // -1 marks an unset delay, so a delay chosen earlier is kept.
        if (preferences.getLong(Constants.Preferences.FIRST_MEAL_DELAY, -1) == -1) {
            editor.putLong(Constants.Preferences.FIRST_MEAL_DELAY, Constants.Timing.DELAY_FIRST_MEAL).commit();
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        // The current date is set to yesterday, so getNextDay, which adds one day to it, starts
        // from today.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        editor.putString(Constants.Preferences.CURRENT_DATE, dateFormat.format(calendar.getTime())).commit();
        // These three flags are overwritten with true on every call, unlike the day and delay
        // values above.
        editor.putBoolean(Constants.Preferences.AUTO_START, true).commit();
        editor.putBoolean(Constants.Preferences.SNACK_AUTO_READJUST, true).commit();
        editor.putBoolean(Constants.Preferences.ALERT, true).commit();
    }

    /**
     * Load week days from preferences
     *
     * @return ArrayList<Day> contain the week days
     */
    public static ArrayList<Day> loadDays(Context context) {
        if (preferences == null)
            initPreferences(context);
        ArrayList<Day> days = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            Gson gson = new Gson();
            // A missing key reads as an empty string, which Gson turns into null. The list always
            // has seven entries, but some may be null.
            String json = preferences.getString(Constants.Preferences.DAY + i, "");
            Day day = gson.fromJson(json, Day.class);
            days.add(day);
            Log.v(TAG, json);
        }
        return days;
    }

    /**
     * Update day in preferences
     *
     * @param day day to update
     */
    public static void updateDay(Context context, Day day) {
        if (preferences == null)
            initPreferences(context);
        Gson gson = new Gson();
        // The key comes from day.dayInWeek, so the Day replaces whatever was stored in that
        // weekday's slot.
        editor.putString(Constants.Preferences.DAY + day.dayInWeek, gson.toJson(day)).commit();
    }

    /**
     * Load day meals from preferences
     *
     * @return ArrayList<meal> contain the day meals
     */
    public static ArrayList<Meal> loadMeals(Context context) {
        if (preferences == null)
            initPreferences(context);
        ArrayList<Meal> meals = new ArrayList<>();
        // Meals are keyed 0 to 5, and missing ones come back as null, as in loadDays.
        for (int i = 0; i < 6; i++) {
            Gson gson = new Gson();
            String json = preferences.getString(Constants.Preferences.MEAL + i, "");
            Meal meal = gson.fromJson(json, Meal.class);
            meals.add(meal);
            Log.v(TAG, json);
        }
        return meals;
    }

    /**
     * @return the meal specified in the argument position
     */
    public static Meal loadMeal(Context context, int mealInDay) {
        if (preferences == null)
            initPreferences(context);
        Gson gson = new Gson();
        String json = preferences.getString(Constants.Preferences.MEAL + mealInDay, "");
        return gson.fromJson(json, Meal.class);
    }

    /**
     * If current time has reached end of day time then day end
     */
    public static boolean isDayEnded(Context context) {
        if (preferences == null)
            initPreferences(context);
        // Slot 5 is the last meal read by loadMeals. With no stored meal, the method returns true
        // without writing the flag.
        Meal meal = HelperClass.loadMeal(context,5);

        boolean isDayEnded = true;
        if (meal != null) {
            Calendar currentTime = Calendar.getInstance();
            // The non-short-circuit | evaluates both sides. A missing flag counts as ended, and
            // once the last meal's expected time has passed the flag is stored as true. This
            // method only ever writes true.
            isDayEnded = preferences.getBoolean(Constants.Preferences.IS_DAY_ENDED, true) | currentTime.getTime().after(meal.getExpectedTime());
            if (isDayEnded) {
                editor.putBoolean(Constants.Preferences.IS_DAY_ENDED, true).commit();
            }
        }
        return isDayEnded;
    }

    /**
     * Set current day stored in preferences
     *
     * @param date current day
     */
    public static void setCurrentDay(Context context, Date date) {
        if (preferences == null)
            initPreferences(context);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        // Stored as dd/MM/yyyy, the format that getCurrentDay and getNextDay split on '/'.
        editor.putString(Constants.Preferences.CURRENT_DATE, dateFormat.format(date)).commit();
    }

    /**
     * @return current day calendar
     */
    public static Calendar getCurrentDay(Context context) {
        if (preferences == null)
            initPreferences(context);

        String dateString = preferences.getString(Constants.Preferences.CURRENT_DATE, "16/04/1991");
        String[] sDate = dateString.split("/");
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence the minus one. Fields not set here, such as
        // seconds, keep their values from now.
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sDate[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(sDate[1]) - 1);
        calendar.set(Calendar.YEAR, Integer.parseInt(sDate[2]));

        // The result is 23:59 on the stored day, the end of that day.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        return calendar;
    }

    /**
     * @return start time of the day after the stored current day, or null if it does not start automatically
     */
    public static Calendar getNextDay(Context context) {
        if (preferences == null)
            initPreferences(context);

        String dateString = preferences.getString(Constants.Preferences.CURRENT_DATE, "16/04/1991");
        String[] sDate = dateString.split("/");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sDate[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(sDate[1]) - 1);
        calendar.set(Calendar.YEAR, Integer.parseInt(sDate[2]));

        Gson gson = new Gson();
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 to 7, so currentDay % 7 + 1 gives the next weekday's key: 7
        // becomes 1 and 3 becomes 4.
        String json = preferences.getString(Constants.Preferences.DAY + (currentDay % 7 + 1), "");
        Day tomorrowDay = gson.fromJson(json, Day.class);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        // Without AUTO_START in preferences or isAuto on tomorrow's Day, the method returns null.
        // When AUTO_START is true, tomorrow's slot must exist, since tomorrowDay is dereferenced.
        if (preferences.getBoolean(Constants.Preferences.AUTO_START, false) && tomorrowDay.isAuto) {
            calendar = getCurrentDay(context);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, tomorrowDay.hourOfDay);
            calendar.set(Calendar.MINUTE, tomorrowDay.minuteOfHour);
            // If that start is already past, the stored date advances to it and the method
            // recurses. It moves one day at a time until it finds a start still ahead or a day
            // that is not auto.
            if(calendar.getTime().before(Calendar.getInstance().getTime())) {
                editor.putString(Constants.Preferences.CURRENT_DATE, dateFormat.format(calendar.getTime())).commit();
                calendar = getNextDay(context);
            }
        } else{
            calendar = null;
        }

        return calendar;
    }


    /**
     * Maps the stored first-meal delay to a list position: 5, 10, 15, 30 and 60 minutes give 1 to
     * 5, and an unset or unmatched value gives 0. For example, the default 1,800,000 ms gives 4.
     */
    public static int getDelayPos(Context context) {
        if (preferences == null)
            initPreferences(context);
        Long firstMealDelay = preferences.getLong(Constants.Preferences.FIRST_MEAL_DELAY, 0);
        int firstMealPos = 0;
        if (firstMealDelay != 0) {
            if (firstMealDelay == 5 * Constants.Timing.MINUTE) {
                firstMealPos = 1;
            } else if (firstMealDelay == 10 * Constants.Timing.MINUTE) {
                firstMealPos = 2;
            } else if (firstMealDelay == 15 * Constants.Timing.MINUTE) {
                firstMealPos = 3;
            } else if (firstMealDelay == 30 * Constants.Timing.MINUTE) {
                firstMealPos = 4;
            } else if (firstMealDelay == 60 * Constants.Timing.MINUTE) {
                firstMealPos = 5;
            }
        }
        return firstMealPos;
    }
}
