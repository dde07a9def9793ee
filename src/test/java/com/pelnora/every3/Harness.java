package com.pelnora.every3;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.wearable.Wearable;
import com.pelnora.every3.data.MealsData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: a new process, the clock, the launch and the alarms. */
final class Harness {

    private Harness() {
    }

    /** Clears the app's process-wide state, as a new process starts without it. */
    static void newProcess() throws Exception {
        setStatic(MealsData.class, "isCreated", false);
        setStatic(MealsData.class, "isDayEnded", false);
        setStatic(HelperClass.class, "preferences", null);
        Wearable.NodeApi.connectedNodes.clear();
        Wearable.MessageApi.sent.clear();
    }

    /** A new process at 11:00, with a day started at 07:00. */
    static MealsData dayStartedAt7SeenAt11() throws Exception {
        newProcess();
        clockAt(11, 0);
        MealsData mealsData = MealsData.create(app());
        mealsData.LoadNewDay(today(7, 0));
        return mealsData;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Moves the default time zone so that the local time is now hour:minute:00. */
    static void clockAt(int hour, int minute) {
        long day = 24L * 3600000;
        long offset = ((hour * 60L + minute) * 60000 - System.currentTimeMillis() % day) % day;
        if (offset > day / 2) offset -= day;
        if (offset <= -day / 2) offset += day;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Every3Test"));
    }

    /** Today at hour:minute:00.000, local time. */
    static Date today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    static String hhmm(Date date) {
        return new SimpleDateFormat("HH:mm").format(date);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences(Constants.Preferences.FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Starts SplashActivity as the launcher does and follows it to the activity it starts. */
    static MainDrawer launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainDrawer drawer = Robolectric.buildActivity(MainDrawer.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return drawer;
    }

    /** The fragment that MainDrawer shows. */
    static Object shown(Activity drawer) {
        return drawer.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The alarms that AlarmManager holds for the given service. */
    static List<ShadowAlarmManager.ScheduledAlarm> alarms(Class<?> service) {
        AlarmManager manager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms())
            if (intentOf(alarm).getComponent().getClassName().equals(service.getName()))
                found.add(alarm);
        return found;
    }

    static Intent intentOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }
}
