/*
 * Robolectric tests of SettingsActivity. setUp marks the first login as done, so no day alarm is
 * armed until settings accepts. The tests cover the first-meal delay and how it reaches home
 * through the activity result, the auto-start switch with its weekly schedule in five-minute
 * steps, and the snack, alert and ringtone choices stored in preferences.
 */
package com.pelnora.every3;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelnora.every3.model.Day;
import com.pelnora.every3.service.AlarmService_Days;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.pelnora.every3.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
        clockAt(21, 30);
        // Not the first login: nothing has armed the day alarm yet.
        HelperClass.checkFirstLogin(app());
    }

    private static String text(SettingsActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void delayChosenInSettingsShowsOnHomeAndAcceptArmsTheDayAlarm() {
        MainDrawer drawer = launch();
        // Drawer item 2 starts settings for a result. Building the activity from that same intent
        // lets its result be routed back to the drawer further down.
        shadowOf((android.widget.ListView) drawer.findViewById(R.id.list_slidermenu)).performItemClick(2);
        ShadowActivity.IntentForResult opened = shadowOf(drawer).getNextStartedActivityForResult();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened.intent).setup().get();
        assertEquals("30 minutes", text(settings, R.id.settingsFirstMealDelayTxt2));

        settings.findViewById(R.id.settingsFirstMealDelay).performClick();
        // List choice 2 is the 10-minute delay, stored as 10 × 60 × 1000 = 600000 ms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(600000, prefs().getLong(Constants.Preferences.FIRST_MEAL_DELAY, 0));
        assertEquals("10 minutes", text(settings, R.id.settingsFirstMealDelayTxt2));

        // Picking a delay arms nothing. Only the accept menu item schedules the day alarm and
        // finishes the screen.
        assertEquals(0, alarms(AlarmService_Days.class).size());
        shadowOf(settings).clickMenuItem(R.id.action_accept);
        assertTrue(settings.isFinishing());
        assertEquals(1, alarms(AlarmService_Days.class).size());

        // Hands the settings result code back to the drawer. Home then redraws its delay text with
        // the new 10 minutes.
        shadowOf(drawer).receiveResult(opened.intent, shadowOf(settings).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        assertEquals("Your breakfast will be delayed by 10 minutes.",
                ((TextView) drawer.findViewById(R.id.txtTimeToDelay)).getText().toString());
    }

    @Test
    public void autoStartSwitchGuardsTheDayScheduleInFiveMinuteSteps() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // The checkbox row toggles AUTO_START. While it is off, tapping the schedule row only
        // shows a toast and opens no dialog.
        settings.findViewById(R.id.settingsAutoDayStartLyCB).performClick();
        assertFalse(prefs().getBoolean(Constants.Preferences.AUTO_START, true));
        assertEquals("Off", text(settings, R.id.settingsAutoDayStartTxt2));
        settings.findViewById(R.id.settingsAutoDayStart).performClick();
        assertEquals("Press the checkbox to enable", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        settings.findViewById(R.id.settingsAutoDayStartLyCB).performClick();
        assertTrue(prefs().getBoolean(Constants.Preferences.AUTO_START, false));
        settings.findViewById(R.id.settingsAutoDayStart).performClick();
        AlertDialog schedule = ShadowAlertDialog.getLatestAlertDialog();
        // The schedule rows start at Sunday, and each shows the default 08:00 set by
        // checkFirstLogin.
        ListAdapter days = schedule.getListView().getAdapter();
        String[] names = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        View monday = null;
        for (int i = 0; i < 7; i++) {
            View row = days.getView(i, null, schedule.getListView());
            assertEquals(names[i] + " 08:00", ((TextView) row.findViewById(R.id.txtDay)).getText() + " "
                    + ((TextView) row.findViewById(R.id.txtTime)).getText());
            if (i == 1) monday = row;
        }

        monday.findViewById(R.id.txtTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The minute spinner is found by the platform's internal "minute" id. Its 12 displayed
        // values are the five-minute steps from 00 to 55.
        NumberPicker minutes = (NumberPicker) picker.findViewById(
                Resources.getSystem().getIdentifier("minute", "id", "android"));
        assertEquals(Arrays.asList("00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"),
                Arrays.asList(minutes.getDisplayedValues()));
        // With the five-minute list, minute value 3 selects the fourth entry, "15". Confirming
        // therefore stores 07:15 for Monday, which is index 1 of the days.
        picker.updateTime(7, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("07:15", HelperClass.loadDays(app()).get(1).strTime());
        // The open row is updated in place, without rebuilding the adapter.
        assertEquals("07:15", ((TextView) monday.findViewById(R.id.txtTime)).getText().toString());
    }

    @Test
    public void snackAlertAndSoundChoicesAreStored() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // Each row toggles its preference off from its default of on, and its second line reads
        // "Off".
        settings.findViewById(R.id.settingsAutoAdjustSnack).performClick();
        assertFalse(prefs().getBoolean(Constants.Preferences.SNACK_AUTO_READJUST, true));
        assertEquals("Off", text(settings, R.id.settingsAutoAdjustSnackTxt2));
        settings.findViewById(R.id.settingsAlert).performClick();
        assertFalse(prefs().getBoolean(Constants.Preferences.ALERT, true));

        settings.findViewById(R.id.settingsNotificationSound).performClick();
        // The sound row opens the system ringtone picker for a result.
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // The tone that the picker returns is one that the media player can open.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(settings, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A RESULT_OK carrying the picked URI stores the URI string and shows the ringtone's title
        // as the row's second line.
        shadowOf(settings).receiveResult(picker.intent, SettingsActivity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), prefs().getString(Constants.Preferences.NOTIFICATION_URI, null));
        assertEquals(RingtoneManager.getRingtone(settings, tone).getTitle(settings),
                text(settings, R.id.settingsNotificationSoundTxt2));
    }
}
