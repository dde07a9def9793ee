/*
 * Robolectric tests of what MainDrawer does on launch. On a first launch it shows home, stores the
 * default preferences and day times, and arms exactly one day alarm through AlarmService_Days. A
 * launch with an active day shows that day instead, and the drawer list switches between home, the
 * day and the settings screen.
 */
package com.pelnora.every3;

import android.widget.ListView;

import com.google.gson.Gson;
import com.pelnora.every3.alertmanager.AlarmManagerBroadcastReceiver_Days;
import com.pelnora.every3.data.MealsData;
import com.pelnora.every3.fragments.DayFragment;
import com.pelnora.every3.fragments.HomeFragment;
import com.pelnora.every3.model.Day;
import com.pelnora.every3.service.AlarmService_Days;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

import static com.pelnora.every3.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
        clockAt(21, 30);
    }

    @Test
    public void firstLaunchShowsHomeWithDefaultsAndArmsTheNextDayAlarm() {
        MainDrawer drawer = launch();

        assertTrue(shown(drawer) instanceof HomeFragment);
        // First launch stores the delay constant, auto start on and alerts on. It also gives every
        // weekday the 08:00 start.
        assertEquals(Constants.Timing.DELAY_FIRST_MEAL, prefs().getLong(Constants.Preferences.FIRST_MEAL_DELAY, 0));
        assertTrue(prefs().getBoolean(Constants.Preferences.AUTO_START, false));
        assertTrue(prefs().getBoolean(Constants.Preferences.ALERT, false));
        for (Day day : HelperClass.loadDays(app()))
            assertEquals("08:00", day.strTime());

        // Only alarms aimed at AlarmService_Days are counted. Exactly one is expected: the alarm
        // for the next day's start.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms(AlarmService_Days.class);
        assertEquals(1, alarms.size());
        Day day = new Gson().fromJson(intentOf(alarms.get(0)).getStringExtra(AlarmManagerBroadcastReceiver_Days.DAY), Day.class);
        // Calendar numbers Sunday 1 through Saturday 7, so % 7 + 1 gives tomorrow. For example,
        // Saturday 7 becomes 7 % 7 + 1 = 1, Sunday, and Monday 2 becomes 3.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1, day.dayInWeek);
        // The alarm fires 1440 minutes after today's 08:00, which is tomorrow at 08:00, since
        // 21:30 is already past today's start.
        assertEquals(24 * 60, (alarms.get(0).triggerAtTime - today(8, 0).getTime()) / 60000);
    }

    @Test
    public void launchWithActiveDayShowsDay() {
        MealsData.create(app()).LoadNewDay(today(19, 0));

        assertTrue(shown(launch()) instanceof DayFragment);
    }

    @Test
    public void drawerEntriesOpenHomeDayAndSettings() {
        MainDrawer drawer = launch();
        ListView list = (ListView) drawer.findViewById(R.id.list_slidermenu);

        // Positions in the drawer list: 1 shows the day, 0 shows home, and 2 starts
        // SettingsActivity for a result without swapping a fragment.
        shadowOf(list).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(drawer) instanceof DayFragment);

        shadowOf(list).performItemClick(0);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(drawer) instanceof HomeFragment);

        shadowOf(list).performItemClick(2);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(drawer).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
