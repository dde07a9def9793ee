/*
 * Holds shared names and numbers: the SharedPreferences file and key names, plus timing values in
 * milliseconds unless noted.
 */
package com.pelnora.every3;

/**
 * App constants
 */
public final class Constants {

  /**
   * App name
   */
  public static final String APP_NAME = "com.pelnora.every3";
  public static final String APP_TITLE = "Every3";


  /**
   * SharedPreferences constants
   */
  public abstract static class Preferences {
    public static final String FILE_NAME = "every3Preferences";
    /**
     * DO_NOT_SHOW_RATE_AGAIN and APP_RATER hold the same string, so both name one stored key.
     */
    public static final String DO_NOT_SHOW_RATE_AGAIN = "don'tShowRateAgain";
    public static final String NOTIFICATION_URI = "NotificationUri";
    public static final String DISPLAY_NAVIGATION = "displayNavigation";
    public static final String AUTO_START = "IsAutoStart";
    public static final String SNACK_AUTO_READJUST = "SnackAutoReadjust";
    /**
     * DAY and MEAL are key prefixes: HelperClass appends 1 to 7 to DAY for weekdays and 0 to 5 to
     * MEAL for meals.
     */
    public static final String DAY = "Day";
    public static final String CURRENT_DATE = "CurrentDate";
    public static final String IS_DAY_ENDED = "isDayEnded";
    /**
     * MEAL also names the intent extra that NotificationActivity reads the meal JSON from.
     */
    public static final String MEAL = "meal";
    public static String FIRST_LOGIN = "FirstLogin";
    public static final String VERSION_NUMBER = "VersionNumber";
    public static final String FIRST_MEAL_DELAY = "FirstMealDelay";
    public static final String STARTED_TIME = "StartedTime";
    public static final String DATE_FIRST_LAUNCH = "dateFirstLaunch";
    public static final String ALERT = "alert";
    public static final String APP_RATER = "don'tShowRateAgain";
  }

  /**
   * Common timing constants
   */
  public abstract static class Timing {
    public static final int SECOND = 1000;
    public static final int MINUTE = 60 * SECOND;
    public static final int HOUR = 60 * MINUTE;
    public static final int HOUR_INTERVAL = 3;
      /**
       * 3 * HOUR is 10,800,000 ms, computed in int before widening to long, which still fits.
       */
      public static final long MEAL_INTERVAL = 3 * HOUR;
    public static final int COUNTDOWN_DELAY = 30 * SECOND;
    /**
     * SNOOZE_TIME is in minutes, not milliseconds, because NotificationActivity adds it to the
     * calendar's minute field.
     */
    public static final int SNOOZE_TIME = 15;
    /**
     * DELAY_FIRST_MEAL is 1,800,000 ms, the default first-meal delay, which
     * HelperClass.getDelayPos maps to position 4.
     */
    public static final long DELAY_FIRST_MEAL = 30 * MINUTE;
    public static final int DELAY_FIRST_MEAL_BY_MINUTES = 30;

  }

}
