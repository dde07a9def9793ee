/*
 * Checks the meal and day alarms end to end under Robolectric. Each test starts from a cleared
 * process, sets the clock and runs the first-login defaults. It then starts the alarm services
 * with the intents that AlarmManager holds or that the receivers build, and checks the
 * notifications, the started activities and the alarms left behind. alarmedMeal and alarmedDay
 * read back which meal or weekday the pending alarm targets, from the POS extra and from the
 * Gson-encoded DAY extra.
 */
package com.pelnora.every3;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnora.every3.alertmanager.AlarmManagerBroadcastReceiver_Days;
import com.pelnora.every3.alertmanager.AlarmManagerBroadcastReceiver_Meals;
import com.pelnora.every3.data.MealsData;
import com.pelnora.every3.model.Day;
import com.pelnora.every3.service.AlarmService_Days;
import com.pelnora.every3.service.AlarmService_Meals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.pelnora.every3.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private MealsData mMealsData;

    @Before
    public void setUp() throws Exception {
        newProcess();
        mMealsData = MealsData.create(app());
    }

    /** The clock at hour:minute, after the first login's defaults. */
    private static void begin(int hour, int minute) {
        // The clock is set first, so the first-login step already sees the test's time.
        clockAt(hour, minute);
        HelperClass.checkFirstLogin(app());
    }

    private static void start(Class<? extends Service> service, Intent intent) {
        // Runs onStartCommand once with flags 0 and start id 1, as a delivered alarm would.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /** The intent of the meal alarm for meal pos, as AlarmManagerBroadcastReceiver_Meals makes it. */
    private Intent mealAlarm(int pos) {
        return shadowOf(AlarmManagerBroadcastReceiver_Meals.createPendingIntent(app(), mMealsData.getMeal(pos), pos)).getSavedIntent();
    }

    /** The position of the meal that AlarmManager's meal alarm is for, or -1 for none. */
    private static int alarmedMeal() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms(AlarmService_Meals.class);
        // Only the first meal alarm is read. A missing POS extra also gives -1.
        return alarms.isEmpty() ? -1 : intentOf(alarms.get(0)).getIntExtra(AlarmManagerBroadcastReceiver_Meals.POS, -1);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** A copy of the day alarm's intent for Saturday, as AlarmManagerBroadcastReceiver_Days makes it. */
    private static Intent saturdayAlarm(boolean auto) {
        Day saturday = new Day(auto, 8, 0, "Saturday", Calendar.SATURDAY);
        // The saved intent is copied, so each start gets its own Intent and not the one the
        // PendingIntent keeps.
        return new Intent(shadowOf(AlarmManagerBroadcastReceiver_Days.createPendingIntent(app(), saturday)).getSavedIntent());
    }

    private static Day alarmedDay() {
        Intent intent = intentOf(alarms(AlarmService_Days.class).get(0));
        // The day travels as Gson JSON in the DAY extra, so it is decoded back into a Day.
        return new Gson().fromJson(intent.getStringExtra(AlarmManagerBroadcastReceiver_Days.DAY), Day.class);
    }

    @Test
    public void mealAlarmRemindsArmsTheNextMealAndOpensTheAlert() throws Exception {
        begin(10, 30);
        // The day starts 1.5 s after 07:00, so meal 1, due at 10:30, falls 1.5 s after the clock's
        // 10:30:00 and is the one alarmed. The 2 s sleep below carries the real clock past it
        // before the service runs.
        mMealsData.LoadNewDay(new Date(today(7, 0).getTime() + 1500));
        AlarmManagerBroadcastReceiver_Meals.setAlarms(app());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(AlarmService_Meals.class).get(0);
        assertEquals(1, alarmedMeal());
        Thread.sleep(2000);

        // Fires the scheduled alarm by starting its service with its own saved intent.
        start(AlarmService_Meals.class, intentOf(alarm));

        Notification reminder = notifications().getNotification(AlarmService_Meals.NOTIFICATION_ID);
        assertEquals("Meal reminder", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("You should eat a Snack now", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("eat", new NotificationCompat.WearableExtender(reminder).getActions().get(0).title);
        // Once meal 1's alarm has fired, the next meal alarm targets meal 2.
        assertEquals(2, alarmedMeal());
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alertOpensFrom9To2259OnlyWithAlertOn() {
        // Each case gives the hour, the minute, ALERT on (1) or off (0), and whether the alert
        // activity should open. It opens from 09:00 to 22:59 with ALERT on, and not at all with it
        // off.
        int[][] cases = {{8, 59, 1, 0}, {9, 0, 1, 1}, {22, 59, 1, 1}, {23, 0, 1, 0}, {12, 0, 0, 0}};
        for (int[] c : cases) {
            begin(c[0], c[1]);
            prefs().edit().putBoolean(Constants.Preferences.ALERT, c[2] == 1).commit();
            mMealsData.LoadNewDay(today(7, 0));
            start(AlarmService_Meals.class, mealAlarm(1));
            // The hour:minute text names the failing case.
            assertEquals(c[0] + ":" + c[1], c[3] == 1, shadowOf(app()).getNextStartedActivity() != null);
        }
    }

    @Test
    public void alertSnoozesThenEatsTheMeal() {
        begin(10, 31);
        mMealsData.LoadNewDay(today(7, 0));
        start(AlarmService_Meals.class, mealAlarm(1));
        Intent alert = shadowOf(app()).getNextStartedActivity();

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, alert).setup().get();
        assertEquals("You should eat a Snack", ((TextView) activity.findViewById(R.id.txtNotificationInfo)).getText().toString());
        activity.findViewById(R.id.lySnooze).performClick();
        assertTrue(activity.isFinishing());
        // Snooze at 10:31 moves meal 1 from 10:30 to 10:46, 15 minutes later, and moves meal 2 by
        // the same 16 minutes, from 13:30 to 13:46.
        assertEquals("10:46", hhmm(mMealsData.getMealExpectedTime(1)));
        assertEquals("13:46", hhmm(mMealsData.getMealExpectedTime(2)));
        // The alarm stays on meal 1 for its snoozed time, and the reminder is removed.
        assertEquals(1, alarmedMeal());
        assertNull(notifications().getNotification(AlarmService_Meals.NOTIFICATION_ID));

        // The same alert intent is used for a second run. This time Eat records 10:31, and meal 2
        // moves to three hours after it.
        start(AlarmService_Meals.class, mealAlarm(1));
        activity = Robolectric.buildActivity(NotificationActivity.class, alert).setup().get();
        activity.findViewById(R.id.lyEat).performClick();
        assertEquals("10:31", hhmm(mMealsData.getMealEatenTime(1)));
        assertEquals("13:31", hhmm(mMealsData.getMealExpectedTime(2)));
        assertEquals(2, alarmedMeal());
        assertNull(notifications().getNotification(AlarmService_Meals.NOTIFICATION_ID));
    }

    @Test
    public void eatActionOfTheNotificationEatsTheMeal() {
        begin(10, 31);
        mMealsData.LoadNewDay(today(7, 0));
        start(AlarmService_Meals.class, mealAlarm(1));
        Notification reminder = notifications().getNotification(AlarmService_Meals.NOTIFICATION_ID);
        NotificationCompat.Action eat = new NotificationCompat.WearableExtender(reminder).getActions().get(0);

        // Opens the activity held by the Eat action's PendingIntent, as tapping the action would.
        Robolectric.buildActivity(ActionEatActivity.class, shadowOf(eat.actionIntent).getSavedIntent()).setup();

        assertEquals("10:31", hhmm(mMealsData.getMealEatenTime(1)));
        assertNull(notifications().getNotification(AlarmService_Meals.NOTIFICATION_ID));
    }

    @Test
    public void dayAlarmStartsTheDayAndChainsToTheNextWeekday() {
        begin(7, 59);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        AlarmManagerBroadcastReceiver_Days.setAlarms(app(), today);

        // begin(7, 59) puts the clock one minute before the 08:00 start, and the day alarm armed
        // for today is fired.
        start(AlarmService_Days.class, intentOf(alarms(AlarmService_Days.class).get(0)));

        Notification started = notifications().getNotification(701);
        assertEquals("Your day is started", started.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("08:00", started.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The day started at 08:00 puts breakfast half an hour later, at 08:30, and the meal alarm
        // points at it.
        assertEquals("08:30", hhmm(mMealsData.getMealExpectedTime(0)));
        assertEquals(0, alarmedMeal());
        // today % 7 + 1 is the next weekday in Calendar's 1 to 7 numbering: Saturday 7 gives
        // Sunday 1, and Monday 2 gives 3.
        assertEquals(today % 7 + 1, alarmedDay().dayInWeek);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTime(today(8, 0));
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Compared in whole minutes, the chained alarm falls at 08:00 tomorrow.
        assertEquals(tomorrow.getTimeInMillis() / 60000, alarms(AlarmService_Days.class).get(0).triggerAtTime / 60000);
    }

    @Test
    public void dayStartsOnlyAfterTheStoredDayWithAutoStartOnAnAutoDay() {
        begin(8, 0);
        Intent saturday = saturdayAlarm(true);
        Intent manualSaturday = saturdayAlarm(false);

        // With AUTO_START off, an auto Saturday starts no day, so no meals are loaded, yet the
        // next alarm is still chained, to Sunday.
        prefs().edit().putBoolean(Constants.Preferences.AUTO_START, false).commit();
        start(AlarmService_Days.class, saturday);
        assertEquals(0, mMealsData.getSize());
        assertEquals(Calendar.SUNDAY, alarmedDay().dayInWeek);

        prefs().edit().putBoolean(Constants.Preferences.AUTO_START, true).commit();
        // With AUTO_START on, a Saturday whose auto flag is false starts no day either.
        start(AlarmService_Days.class, manualSaturday);
        assertEquals(0, mMealsData.getSize());

        // With today stored as the current day, even an auto Saturday with AUTO_START on starts
        // nothing.
        HelperClass.setCurrentDay(app(), new Date());
        start(AlarmService_Days.class, saturday);
        assertEquals(0, mMealsData.getSize());
    }

    @Test
    public void bootCompletedArmsTheMealAndDayAlarms() {
        begin(7, 0);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast is delivered on the main looper, so the looper is idled before the
        // checks.
        ShadowLooper.idleMainLooper();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // At 07:00 with no day loaded, the day alarm is armed for today itself.
        assertEquals(today, alarmedDay().dayInWeek);

        // This time a day started at 07:00 is seen at 10:00. Boot arms meal 1 and moves the day
        // alarm to the next weekday, at a time still ahead.
        begin(10, 0);
        mMealsData.LoadNewDay(today(7, 0));
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        assertEquals(1, alarmedMeal());
        assertEquals(today % 7 + 1, alarmedDay().dayInWeek);
        assertTrue(alarms(AlarmService_Days.class).get(0).triggerAtTime > System.currentTimeMillis());
    }

    @Test
    public void mealAlarmGoesToTheFirstMealAheadAfterTheLastEaten() {
        begin(11, 0);
        mMealsData.LoadNewDay(today(7, 0));

        // With meal 4 eaten, the alarm goes to meal 5, the next one ahead of it.
        mMealsData.setMealEaten(4, today(11, 0));
        AlarmManagerBroadcastReceiver_Meals.setAlarms(app());
        assertEquals(5, alarmedMeal());

        mMealsData.setMealEaten(5, today(11, 0));
        AlarmManagerBroadcastReceiver_Meals.setAlarms(app());
        // Once meal 5, the last, is eaten, no meal alarm is left.
        assertEquals(-1, alarmedMeal());
    }
}
