/*
 * Robolectric tests of the home screen as MainDrawer shows it. Each test calls Harness's
 * newProcess, sets the clock to 21:30 and then checks one part of the screen: the next-day time
 * and date, the breakfast-delay text, the start button's time picker with the meals it stores, or
 * resuming a day that is already active.
 */
package com.pelnora.every3;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnora.every3.data.MealsData;
import com.pelnora.every3.fragments.DayFragment;
import com.pelnora.every3.fragments.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static com.pelnora.every3.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
        clockAt(21, 30);
    }

    /**
     * Casts the found view to TextView, so an id that names another kind of view throws
     * ClassCastException.
     */
    private static String text(MainDrawer drawer, int id) {
        return ((TextView) drawer.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsNextDayAndBreakfastDelay() {
        MainDrawer drawer = launch();

        // At 21:30, today's default 08:00 start has passed, so the date shown is tomorrow's,
        // formatted dd/MM from the device calendar.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("08:00 AM", text(drawer, R.id.txtNextDayTime));
        assertEquals(new SimpleDateFormat("dd/MM").format(tomorrow.getTime()), text(drawer, R.id.txtNextDayDate));
        // The default first-meal delay is 30 minutes, so this text reflects the value that first
        // launch stores.
        assertEquals("Your breakfast will be delayed by 30 minutes.", text(drawer, R.id.txtTimeToDelay));

        // With auto start off, the next-day time is hidden. A zero delay changes the wording.
        // displayView(0) rebuilds home from these preferences, and idling the main looper runs the
        // fragment transaction before the views are read.
        prefs().edit().putBoolean(Constants.Preferences.AUTO_START, false)
                .putLong(Constants.Preferences.FIRST_MEAL_DELAY, 0).commit();
        drawer.displayView(0);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, drawer.findViewById(R.id.txtNextDayTime).getVisibility());
        assertEquals("Your breakfast will start with no delay.", text(drawer, R.id.txtTimeToDelay));
    }

    @Test
    public void nextDayIsTodaysStartWhileItIsAhead() {
        // checkFirstLogin stores the default day times. At 07:00, today's 08:00 start is still
        // ahead, so getNextDay returns today. Dividing by 60000 compares whole minutes and drops
        // seconds and milliseconds.
        HelperClass.checkFirstLogin(app());
        clockAt(7, 0);
        assertEquals(today(8, 0).getTime() / 60000, HelperClass.getNextDay(app()).getTimeInMillis() / 60000);
    }

    @Test
    public void startButtonStartsTheDayOnlyWithStart() {
        MainDrawer drawer = launch();

        drawer.findViewById(R.id.startDayButton).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Cancelling the picker must not start a day, so the meal store stays at size 0.
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, MealsData.create(app()).getSize());

        drawer.findViewById(R.id.startDayButton).performClick();
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals("Start", picker.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Picking 07:00 with the default 30-minute delay puts breakfast at 07:30. Each later meal
        // is 3 hours on: 10:30, 13:30, 16:30, 19:30 and 22:30, six meals in all.
        picker.updateTime(7, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(shown(drawer) instanceof DayFragment);
        String[] expected = {"07:30", "10:30", "13:30", "16:30", "19:30", "22:30"};
        for (int i = 0; i < 6; i++)
            assertEquals(expected[i], hhmm(HelperClass.loadMeal(app(), i).getExpectedTime()));
    }

    @Test
    public void laterLaunchWithActiveDayResumesIt() {
        // A day loaded at 19:00 is still active at 21:30. The start button therefore takes the
        // resume drawable, and clicking it opens the DayFragment directly rather than a picker.
        MealsData.create(app()).LoadNewDay(today(19, 0));
        MainDrawer drawer = launch();
        drawer.displayView(0);
        ShadowLooper.idleMainLooper();

        Button button = (Button) drawer.findViewById(R.id.startDayButton);
        assertEquals(R.drawable.selector_resume_day, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(drawer) instanceof DayFragment);
    }
}
