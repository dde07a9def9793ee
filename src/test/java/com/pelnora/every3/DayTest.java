/*
 * Drives the day screen through MainDrawer on a day started at 07:00 and seen at 11:00, with meals
 * every three hours from 07:30. Rows are built with the list adapter's getView and turned into
 * text by row, where the time's background drawable tells eaten, skipped or ahead. countdown idles
 * the main looper before reading the next-meal text, and mealAlarm asserts a single meal alarm and
 * returns its time. The later tests call MealsData directly to check readjusting, the current meal
 * and the meals left.
 */
package com.pelnora.every3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnora.every3.data.MealsData;
import com.pelnora.every3.fragments.HomeFragment;
import com.pelnora.every3.service.AlarmService_Meals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.pelnora.every3.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A day started at 07:00, seen at 11:00. */
@RunWith(RobolectricTestRunner.class)
public class DayTest {

    private MealsData mMealsData;

    @Before
    public void setUp() throws Exception {
        mMealsData = dayStartedAt7SeenAt11();
    }

    /** Row i as the list shows it: its name, its time and its look. */
    private static String row(View row) {
        TextView time = (TextView) row.findViewById(R.id.txtMealTime);
        // The look is identified by the drawable resource the time's background was made from.
        int look = shadowOf(time.getBackground()).getCreatedFromResId();
        return ((TextView) row.findViewById(R.id.txtMealName)).getText() + " " + time.getText() + " "
                + (look == R.drawable.meal_time_eaten ? "eaten" : look == R.drawable.meal_time_skipped ? "skipped" : "ahead");
    }

    private static View row(MainDrawer drawer, int position) {
        ListView list = (ListView) drawer.findViewById(R.id.dayMealsLW);
        // Each call builds a new view with no convertView, so the row reflects the data as it
        // stands now.
        return list.getAdapter().getView(position, null, list);
    }

    private static String countdown(MainDrawer drawer) {
        ShadowLooper.idleMainLooper();
        return ((TextView) drawer.findViewById(R.id.txtNextMealTime)).getText().toString();
    }

    private static String mealAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms(AlarmService_Meals.class);
        assertEquals(1, alarms.size());
        return hhmm(new Date(alarms.get(0).triggerAtTime));
    }

    @Test
    public void dayListsMealsWithTheirLooksAndCountsDownToTheNext() {
        MainDrawer drawer = launch();

        String[] expected = {"Breakfast 07:30 skipped", "Snack 10:30 skipped", "Lunch 13:30 ahead",
                "Snack 16:30 ahead", "Dinner 19:30 ahead", "Snack 22:30 ahead"};
        for (int i = 0; i < 6; i++)
            assertEquals(expected[i], row(row(drawer, i)));
        // Lunch at 13:30 is the next meal and the alarm's target, and the countdown reads 2 h : 29
        // min.
        assertEquals("2 h : 29 min", countdown(drawer));
        assertEquals("13:30", mealAlarm());
    }

    /** Runs frames of the screen, drawn, so that a row's slide runs to its end. */
    private static void frames(MainDrawer drawer) {
        View root = drawer.getWindow().getDecorView();
        // View animations advance only when the views are drawn, so the screen is drawn into an
        // offscreen bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty frames of 16 ms make 320 ms, which is past the 200 ms slide.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }

    @Test
    public void eatFromARowMenuReadjustsTheLaterMeals() {
        MainDrawer drawer = launch();
        View lunch = ((ListView) drawer.findViewById(R.id.dayMealsLW)).getChildAt(2);
        View info = lunch.findViewById(R.id.mealInfo);
        View menu = lunch.findViewById(R.id.mealMenu);

        info.performClick();
        frames(drawer);
        // When open, info sits one menu width to the left. Eat slides it back to 0.
        assertEquals(-menu.getWidth(), info.getLeft());
        menu.performClick();
        frames(drawer);
        assertEquals(0, info.getLeft());

        // Lunch eaten at 11:00 moves each later meal to three-hour steps from it: 14:00, 17:00 and
        // 20:00.
        assertEquals("Lunch 11:00 eaten", row(row(drawer, 2)));
        assertEquals("Snack 14:00 ahead", row(row(drawer, 3)));
        assertEquals("Dinner 17:00 ahead", row(row(drawer, 4)));
        assertEquals("Snack 20:00 ahead", row(row(drawer, 5)));
        assertEquals("2 h : 59 min", countdown(drawer));
        assertEquals("14:00", mealAlarm());
    }

    @Test
    public void endDayTellsTheMealsLeftAndFinishClearsTheDay() {
        MainDrawer drawer = launch();

        drawer.findViewById(R.id.dayEndButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Four meals remain, so the dialog gives that count.
        assertEquals("There are 4 meals left.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(shown(drawer) instanceof HomeFragment);
        // Finish removes the stored meals and the meal alarm, and a new launch opens on Home.
        assertFalse(prefs().contains("meal0"));
        assertEquals(0, alarms(AlarmService_Meals.class).size());
        assertTrue(shown(launch()) instanceof HomeFragment);
    }

    @Test
    public void endDayWithNoMealAheadSaysSo() {
        // At 23:00 the last Snack, at 22:30, has passed, so no meal is ahead and the message
        // carries no count.
        clockAt(23, 0);
        mMealsData.LoadNewDay(today(7, 0));
        MainDrawer drawer = launch();

        drawer.findViewById(R.id.dayEndButton).performClick();
        assertEquals("You are about to end your day.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void eatenSnackMovesLaterMealsOnlyWithSnackAutoReadjust() {
        // With readjusting off, an eaten Snack leaves Lunch at 13:30. With it on, Lunch moves to
        // three hours after 10:00, which is 13:00, and the last Snack moves to 22:00.
        prefs().edit().putBoolean(Constants.Preferences.SNACK_AUTO_READJUST, false).commit();
        mMealsData.setMealEaten(1, today(10, 0));
        assertEquals("13:30", hhmm(mMealsData.getMealExpectedTime(2)));

        prefs().edit().putBoolean(Constants.Preferences.SNACK_AUTO_READJUST, true).commit();
        mMealsData.setMealEaten(1, today(10, 0));
        assertEquals("13:00", hhmm(mMealsData.getMealExpectedTime(2)));
        assertEquals("22:00", hhmm(mMealsData.getMealExpectedTime(5)));
    }

    @Test
    public void currentMealAndRemainingMealsFollowEatenAndPassedMeals() {
        // At 11:00 Lunch, at index 2, is the current meal, with four left. Eating meal 3 makes
        // meal 4 current, with three left.
        assertEquals(2, mMealsData.getCurrentMeal());
        assertEquals(4, mMealsData.countRemainingMeals());

        mMealsData.setMealEaten(3, today(11, 0));
        assertEquals(4, mMealsData.getCurrentMeal());
        assertEquals(3, mMealsData.countRemainingMeals());
    }
}
