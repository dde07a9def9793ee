/*
 * Shows a full-screen meal alert that wakes the device and vibrates until the user responds. setup
 * reads the meal from the intent and loads the views, animations and a repeating vibration.
 * onCreate then adds window flags and a wake lock, shakes the alarm button and wires the touch
 * handlers. Tapping the button stops vibration and swaps it for eat and snooze choices. Eat
 * records the meal as eaten now and snooze moves its expected time later, and both reschedule
 * alarms, cancel the notification and close. After a fixed timeout the flags, vibration and wake
 * lock are released even if nobody responds.
 */
package com.pelnora.every3;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnora.every3.alertmanager.AlarmManagerBroadcastReceiver_Meals;
import com.pelnora.every3.data.MealsData;
import com.pelnora.every3.model.Meal;
import com.pelnora.every3.service.AlarmService_Meals;
import com.google.gson.Gson;

import java.util.Calendar;

public class NotificationActivity extends Activity {
    protected final String TAG = getClass().getSimpleName();
    /**
     * 60,000 ms, the delay before the posted runnable clears the window flags, vibration and wake
     * lock.
     */
    private static final int WAKELOCK_TIMEOUT = 60 * 1000;
    private RelativeLayout notificationLayout;
    private LinearLayout layoutAlarm;
    private Animation animShake;
    private Animation animFadeOutBottom;
    private Animation animFadeInBottom;
    private ImageButton btnAlarm;
    private PowerManager.WakeLock mWakeLock;
    private RelativeLayout mLyEat, mLySnooze;
    private TextView mTxtInfo;
    private Vibrator vibrator;
    private Meal mMeal;
    private Resources mResources;
    private MealsData mMealsData;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setFinishOnTouchOutside(true);

        // setup must run first, because everything below uses the meal, views, animations and
        // vibrator it assigns.
        setup();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);

        // The lock is acquired only when not already held. With no timeout passed, it stays held
        // until the runnable below or onPause releases it.
        if (mWakeLock == null) {
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
        }
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }


        animFadeOutBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The alarm layout is shown as soon as the button starts fading, so the two
                // animations run together. The button is removed from the layout only once its
                // fade ends.
                layoutAlarm.setVisibility(View.VISIBLE);
                layoutAlarm.startAnimation(animFadeInBottom);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btnAlarm.setVisibility(View.GONE);
            }
        });

        String[] mealsName = getResources().getStringArray(R.array.meals);
        // mMealInDay indexes the meals string array and must lie within it.
        String mealName = mealsName[mMeal.mMealInDay];
        String article = " ";
        // Only a snack takes an article: "snack" gives "... a snack", and any other meal name gets
        // a single space.
        if (mealName.toLowerCase().equals("snack"))
            article = " a ";
        mTxtInfo.setText(mResources.getString(R.string.you_should_eat) + article + mealName);

        mLyEat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The eaten time is saved before setAlarms so that the rescheduled alarms see it.
                mMealsData.setMealEaten(mMeal.mMealInDay, Calendar.getInstance().getTime());
                AlarmManagerBroadcastReceiver_Meals.setAlarms(NotificationActivity.this);
                Toast.makeText(NotificationActivity.this, "Meal eaten, Good job!", Toast.LENGTH_LONG).show();
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(AlarmService_Meals.NOTIFICATION_ID);
                finish();
            }
        });

        mLySnooze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar currentDay = Calendar.getInstance();
                // Adding SNOOZE_TIME to the minute field relies on Calendar's lenient rollover:
                // 10:50 plus 15 sets minute 65, which becomes 11:05.
                currentDay.set(Calendar.MINUTE, currentDay.get(Calendar.MINUTE) + Constants.Timing.SNOOZE_TIME);
                mMealsData.setMealExpected(mMeal.mMealInDay, currentDay.getTime());
                AlarmManagerBroadcastReceiver_Meals.setAlarms(NotificationActivity.this);
                Toast.makeText(NotificationActivity.this, "Meal delayed by 15 min", Toast.LENGTH_LONG).show();
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(AlarmService_Meals.NOTIFICATION_ID);
                finish();
            }
        });

        // Tapping outside the choices closes the alert without recording or rescheduling anything.
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(AlarmService_Meals.NOTIFICATION_ID);
            }
        });
        btnAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnAlarm.startAnimation(animFadeOutBottom);
                // Stops the repeating vibration once the user acknowledges the alarm.
                vibrator.cancel();
            }
        });

        btnAlarm.startAnimation(animShake);

        // Runs after WAKELOCK_TIMEOUT to undo the screen flags, stop vibration and release the
        // lock if it is still held.
        Runnable releaseWakelock = new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                NotificationActivity.this.vibrator.cancel();
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            }
        };
        Handler handler = new Handler();
        handler.postDelayed(releaseWakelock, WAKELOCK_TIMEOUT);
    }

    private void setup() {
        mResources = getResources();
        mMeal = new Gson().fromJson(getIntent().getStringExtra(Constants.Preferences.MEAL), Meal.class);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The pattern waits 0 ms, vibrates 300 ms and pauses 1000 ms. Repeat index 0 loops it from
        // the start until cancel is called.
        long[] pattern = {0, 300, 1000};
        vibrator.vibrate(pattern, 0);
        animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        animFadeOutBottom = AnimationUtils.loadAnimation(this, R.anim.fadeout_bottom);
        animFadeInBottom = AnimationUtils.loadAnimation(this, R.anim.fadein_bottom);
        mTxtInfo = (TextView) findViewById(R.id.txtNotificationInfo);
        mLyEat = (RelativeLayout) findViewById(R.id.lyEat);
        mLySnooze = (RelativeLayout) findViewById(R.id.lySnooze);
        notificationLayout = (RelativeLayout) findViewById(R.id.notification_relativeLayout);
        layoutAlarm = (LinearLayout) findViewById(R.id.layout_alarm);
        btnAlarm = (ImageButton) findViewById(R.id.btnAlarm);
        mMealsData = MealsData.create(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the vibration started in setup, which otherwise repeats indefinitely.
        vibrator.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the wake lock whenever the activity leaves the foreground. The delayed runnable
        // checks isHeld, so it does not release the lock a second time.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
