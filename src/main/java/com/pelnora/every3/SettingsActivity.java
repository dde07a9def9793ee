/*
 * Shows and edits the app's settings screen. Most rows are backed by a key in the private
 * "every3Preferences" file: first-meal delay, automatic day start, notification sound, snack
 * auto-readjust and alerts. Per-weekday start times are saved through HelperClass.updateDay
 * instead. onCreate inflates the layout and loads the weekday list and names, then each setup
 * method reads its stored value into the view and attaches click listeners that commit changes
 * back. The notification sound goes through the system ringtone picker and returns in
 * onActivityResult under request code 5. Leaving through back or the accept action reschedules the
 * day alarms.
 */
package com.pelnora.every3;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelnora.every3.alertmanager.AlarmManagerBroadcastReceiver_Days;
import com.pelnora.every3.model.Day;
import com.pelnora.every3.views.IntervalTimePicker;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Calendar;

public class SettingsActivity extends ActionBarActivity {

    protected final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Editor and reader both come from the same "every3Preferences" file, so a value committed
     * through preferenceEditor is what preferences returns on the next read, as the snack toggle
     * relies on.
     */
    private SharedPreferences.Editor preferenceEditor;
    private SharedPreferences preferences;
    private TextView chosenRingtone;
    /**
     * Last chosen notification tone, handed to the picker as the existing selection; null until
     * one is stored or picked.
     */
    Uri uriNotificationTone;

    /**
     * days and daysName are read by the same index in DaysAdapter, so entry i of the loaded Day
     * list must match entry i of R.array.days.
     */
    ArrayList<Day> days;
    String[] daysName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // Requests the app's analytics tracker on a separate thread so the lookup does not hold up
        // onCreate; the returned tracker is not kept here.
        Thread t = new Thread(new Runnable() {
            public void run() {
                ((Every3Application) getApplication()).getTracker(
                        Every3Application.TrackerName.APP_TRACKER);
            }
        });
        t.start();

        // Both must be set before the setup calls below, which read and write through them.
        preferenceEditor = getSharedPreferences("every3Preferences", MODE_PRIVATE).edit();
        preferences = getSharedPreferences("every3Preferences", MODE_PRIVATE);

        // Loaded before the setup calls because the auto-start dialog's DaysAdapter reads these
        // fields.
        days = HelperClass.loadDays(this);
        daysName = getResources().getStringArray(R.array.days);

        // delay for first meal of day
        delayFirstMeal();
        autoStartDay();
        //comment next line to disable sound option
        notificationSound();
        snackReadjust();
        alert();
    }


    /**
     * Shows the stored first-meal delay as a label from R.array.delays and opens a list dialog to
     * change it. Stored values are delays while the dialog works in positions, so
     * getDelayPosition, getDelayInMillisByPosition and the array must all keep the same order.
     */
    private void delayFirstMeal() {
        final TextView delayTxt = (TextView) findViewById(R.id.settingsFirstMealDelayTxt2);
        final String[] delays = getResources().getStringArray(R.array.delays);
        // An unknown stored value maps to position 0, so the label falls back to the first entry.
        delayTxt.setText(delays[getDelayPosition()]);

        RelativeLayout rlDelay = (RelativeLayout) findViewById(R.id.settingsFirstMealDelay);

        rlDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                        SettingsActivity.this,
                        R.array.delays,
                        R.layout.settings_delays_listview_item);
                builder.setTitle(getString(R.string.choose_delay));
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        }
                );
                // i is the tapped row's position in the same array used for the labels and is
                // converted to a stored value before committing; e.g. i = 3 stores 15 *
                // Constants.Timing.MINUTE and shows delays[3].
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String delay = delays[i];

                        preferenceEditor.putLong("FirstMealDelay",
                                getDelayInMillisByPosition(i)).commit();
                        delayTxt.setText(delays[i]);
                        dialogInterface.cancel();

                        Log.v(TAG, "Delay First Meal " + delay);
                    }
                });
                builder.show();
            }
        });
    }

    //Comment method to disable sound option
    private void notificationSound() {
        // Restores the saved tone's title into the label, then opens the system notification-tone
        // picker on tap.
        chosenRingtone = (TextView) findViewById(R.id.settingsNotificationSoundTxt2);


        String uriStr = preferences.getString("NotificationUri", null);
        if (uriStr != null) {
            uriNotificationTone = Uri.parse(uriStr);
            // Any failure while resolving the stored tone's title is swallowed, leaving the
            // layout's existing text, while uriNotificationTone still keeps the parsed value.
            try {
                Ringtone ringtone = RingtoneManager.getRingtone(this, uriNotificationTone);
                String title = ringtone.getTitle(this);
                chosenRingtone.setText(title);
            } catch (Exception ignored) {
            }
        }

        RelativeLayout rlNotificationSound = (RelativeLayout) findViewById(R.id.settingsNotificationSound);

        rlNotificationSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
                if (uriNotificationTone != null) {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uriNotificationTone);
                }
                // Request code 5 must match the check in onActivityResult, which ignores every
                // other code.
                SettingsActivity.this.startActivityForResult(intent, 5);
            }
        });
    }

    /**
     * Toggles a boolean on each tap of the row; values[0] is the label for off and values[1] for
     * on, both for the initial display and in the listener.
     */
    private void snackReadjust() {
        RelativeLayout rlAutoReadjustSnack = (RelativeLayout) findViewById(R.id.settingsAutoAdjustSnack);
        final TextView value = (TextView) findViewById(R.id.settingsAutoAdjustSnackTxt2);

        final boolean isAutoReadjust = preferences.getBoolean("SnackAutoReadjust", false);
        final String[] values = getResources().getStringArray(R.array.autoReadjustSnack);
        if (isAutoReadjust) {
            value.setText(values[1]);
        } else {
            value.setText(values[0]);
        }

        rlAutoReadjustSnack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the preference again instead of the isAutoReadjust captured above, which
                // would stay at its first value after one toggle; the label shows the new state,
                // the opposite of the stored one, before that state is committed.
                boolean isAutoReadjust = preferences.getBoolean("SnackAutoReadjust", false);
                String[] values = getResources().getStringArray(R.array.autoReadjustSnack);

                if (isAutoReadjust) {
                    value.setText(values[0]);
                } else {
                    value.setText(values[1]);
                }

                preferenceEditor.putBoolean("SnackAutoReadjust", !isAutoReadjust).commit();
            }
        });
    }

    /**
     * Ties the auto-start checkbox to "IsAutoStart" (default false) and its label, and opens the
     * per-weekday dialog only while the box is checked.
     */
    private void autoStartDay() {
        final CheckBox cbAutoStart = (CheckBox) findViewById(R.id.settingsAutoDayStartCB);
        final TextView value = (TextView) findViewById(R.id.settingsAutoDayStartTxt2);
        final String[] values = getResources().getStringArray(R.array.autoStartDay);

        final boolean isAutoStart = preferences.getBoolean("IsAutoStart", false);
        if (isAutoStart) {
            value.setText(values[1]);
        } else {
            value.setText(values[0]);
        }
        cbAutoStart.setChecked(isAutoStart);

        cbAutoStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checkbox has already flipped when onClick runs, so isChecked() is the new
                // state to save.
                if (cbAutoStart.isChecked()) {
                    value.setText(values[1]);
                    preferenceEditor.putBoolean("IsAutoStart", true).commit();
                } else {
                    value.setText(values[0]);
                    preferenceEditor.putBoolean("IsAutoStart", false).commit();
                }
            }
        });

        LinearLayout lyAutoStartCB = (LinearLayout) findViewById(R.id.settingsAutoDayStartLyCB);
        // Taps on the surrounding layout are forwarded to the checkbox so both paths run the same
        // listener; the layout's click sound is off so only the checkbox's performClick plays one.
        lyAutoStartCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbAutoStart.performClick();
            }
        });
        lyAutoStartCB.setSoundEffectsEnabled(false);

        RelativeLayout rlAutoStart = (RelativeLayout) findViewById(R.id.settingsAutoDayStart);
        rlAutoStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the checked state from the view, which matches what the checkbox listener
                // last committed.
                if (cbAutoStart.isChecked()) {
                    DaysAdapter daysAdapter = new DaysAdapter();
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    // The item listener does nothing because each DaysAdapter row handles its own
                    // taps and saves its Day directly, so Done only closes the dialog.
                    builder.setAdapter(daysAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setTitle(getString(R.string.auto_start_dialog_day));
                    builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else
                    Toast.makeText(SettingsActivity.this, "Press the checkbox to enable", Toast.LENGTH_LONG).show();
            }
        });
    }


    // Get the position of the selected delay (in the list of delays) by its value
    private int getDelayPosition() {
        // Compares the stored delay with the fixed list; a missing key reads as 0 and any unlisted
        // value also falls to position 0. Example: a stored 30 * Constants.Timing.MINUTE gives 4.
        int position = 0;

        long delay = preferences.getLong("FirstMealDelay", 0);
        if (delay == 0) position = 0;
        else if (delay == 5 * Constants.Timing.MINUTE) position = 1;
        else if (delay == 10 * Constants.Timing.MINUTE) position = 2;
        else if (delay == 15 * Constants.Timing.MINUTE) position = 3;
        else if (delay == 30 * Constants.Timing.MINUTE) position = 4;
        else if (delay == 60 * Constants.Timing.MINUTE) position = 5;

        return position;
    }

    // Get the delay in miliseconds according to position
    private long getDelayInMillisByPosition(int position) {
        // Inverse of getDelayPosition; a position outside 0 to 5 returns the initial 0, the same
        // as the first row.
        long delay = 0;
        switch (position) {
            case 0: // 0
                delay = 0;
                break;
            case 1: // 5
                delay = 5 * Constants.Timing.MINUTE;
                break;
            case 2: // 10
                delay = 10 * Constants.Timing.MINUTE;
                break;
            case 3:// 15
                delay = 15 * Constants.Timing.MINUTE;
                break;
            case 4: // 30
                delay = 30 * Constants.Timing.MINUTE;
                break;
            case 5: // 1 hour
                delay = 60 * Constants.Timing.MINUTE;
                break;
        }

        return delay;
    }


    /**
     * Binds the alert checkbox to the "alert" preference, which defaults to true, so alerts count
     * as on until the user clears them.
     */
    private void alert() {
        final CheckBox cbAlert = (CheckBox) findViewById(R.id.settingsAlertCB);
        RelativeLayout lyAlert = (RelativeLayout) findViewById(R.id.settingsAlert);

        boolean isAlert = preferences.getBoolean("alert", true);
        cbAlert.setChecked(isAlert);

        cbAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the checkbox's new state on each click, whether from a direct tap or from
                // the row's performClick below.
                preferenceEditor.putBoolean("alert", cbAlert.isChecked()).commit();
            }
        });

        lyAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbAlert.performClick();
            }
        });
        lyAlert.setSoundEffectsEnabled(false);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.settings_activity_actions, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case R.id.action_accept:
                // The accept action goes through onBackPressed so it gets the same alarm
                // rescheduling and RESULT_OK.
                onBackPressed();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void onBackPressed() {

        // Alarms are rescheduled on every exit through here, passing today's Calendar.DAY_OF_WEEK
        // value, which runs from 1 for Sunday to 7 for Saturday.
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        //Start Alarm
        AlarmManagerBroadcastReceiver_Days.setAlarms(SettingsActivity.this, dayOfWeek);

        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive RESULT_OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // Only a confirmed result from the picker started with code 5 is handled; a cancelled pick
        // leaves the current tone and label untouched.
        if ((resultCode != RESULT_OK) || (requestCode != 5)) {
            return;
        }

        // The title is looked up before anything is stored, so a tone whose title cannot be read
        // throws before the commit and nothing changes.
        final Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        if (uri != null) {
            try {
                Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                String title = ringtone.getTitle(this);
                preferenceEditor.putString("NotificationUri", uri.toString()).commit();
                uriNotificationTone = uri;
                chosenRingtone.setText(title);
            } catch (Exception ignored) {
            }
        } else {
            // A null pick only changes the label to "Default"; the stored "NotificationUri" and
            // uriNotificationTone keep their previous values.
            chosenRingtone.setText("Default");
        }
    }

    /**
     * Feeds the auto-start dialog one row per loaded Day, labelled with the weekday name at the
     * same index; each row edits and saves its Day as soon as it changes.
     */
    public class DaysAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public Object getItem(final int i) {
            // Out-of-range positions yield an empty string instead of throwing.
            return ((i > -1) & (i < days.size())) ? days.get(i) : "";
        }

        @Override
        public long getItemId(final int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            // Rows may be recycled: only inflation is skipped, and every text, color and listener
            // below is set again so a reused row shows and edits the Day for position i.
            if (view == null) {
                final LayoutInflater inflater =
                        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.settings_entry_day, viewGroup, false);
            }

            final TextView txtDay = (TextView) view.findViewById(R.id.txtDay);

            final Day day = days.get(i);
            txtDay.setText(daysName[i]);

            final CheckBox cbDay = (CheckBox) view.findViewById(R.id.cbDay);

            final TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
            setDayTimeText(day.hourOfDay, day.minuteOfHour, txtTime);
            // The picker opens on the Day's current time; onTimeSet updates the label and the Day
            // object held in the days list, then persists it.
            txtTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int hour = day.hourOfDay;
                    int minute = day.minuteOfHour;
                    IntervalTimePicker d = new IntervalTimePicker(SettingsActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(final TimePicker view, final int hourOfDay, final int minuteOfHour) {

                            setDayTimeText(hourOfDay, minuteOfHour, txtTime);

                            day.hourOfDay = hourOfDay;
                            day.minuteOfHour = minuteOfHour;
                            HelperClass.updateDay(SettingsActivity.this,day);
                        }
                    }, hour, minute, false);
                    d.show();
                }
            });
            // Row taps are forwarded to the checkbox with the row's own sound off, as for the
            // other settings rows.
            RelativeLayout rlEntry = (RelativeLayout) view.findViewById(R.id.settingsEntry);
            rlEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cbDay.performClick();
                }
            });
            rlEntry.setSoundEffectsEnabled(false);

            // Initial colors follow isAuto: a darker day name and green time when enabled, faint
            // text when disabled; the click listener below applies the same pairs.
            if (day.isAuto) {
                // checked
                cbDay.setChecked(true);
                txtDay.setTextColor(getResources().getColor(R.color.black_transparent_85));
                txtTime.setTextColor(getResources().getColor(R.color.green_transparent_85));
            } else {
                // not checked
                cbDay.setChecked(false);
                txtDay.setTextColor(getResources().getColor(R.color.black_transparent_25));
                txtTime.setTextColor(getResources().getColor(R.color.black_transparent_25));
            }

            cbDay.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {

                            // isChecked() already holds the new state; isAuto is set from it, the
                            // colors follow, and updateDay saves on either branch.
                            if (cbDay.isChecked()) {
                                day.isAuto = true;
                                txtDay.setTextColor(getResources().getColor(R.color.black_transparent_85));
                                txtTime.setTextColor(getResources().getColor(R.color.green_transparent_85));
                                HelperClass.updateDay(SettingsActivity.this,day);
                            } else {
                                day.isAuto = false;
                                txtDay.setTextColor(getResources().getColor(R.color.black_transparent_25));
                                txtTime.setTextColor(getResources().getColor(R.color.black_transparent_25));
                                HelperClass.updateDay(SettingsActivity.this,day);
                            }
                        }
                    }
            );
            return view;
        }

        /**
         * Pads hour and minute to two digits, e.g. 7 and 5 give "07:05", and 14 and 30 give
         * "14:30".
         */
        private void setDayTimeText(int hourOfDay, int minuteOfHour, TextView txtTime) {
            // Set the time
            String str = "";
            if (hourOfDay < 10)
                str += "0";
            str += hourOfDay + ":";
            if (minuteOfHour < 10)
                str += "0";
            str += minuteOfHour;
            txtTime.setText(str);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reported in onStart and onStop as a pair so analytics sees each visible period of the
        // screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
