/*
 * Shows a watch screen of six meal pages as rows of a vertical pager, with a column of dots
 * marking the selected row and a countdown to the next meal. The meal list arrives as an intent
 * extra and is shared by the dots, the pager adapter and the timer, which all find the current
 * meal through getCurrentMealPos. onCreate builds the dots and starts the timer. The adapter is
 * created once window insets are applied, and the first layout then scrolls the pager to the
 * current meal's row.
 */
package com.pelnora.every3;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.wearable.view.GridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends Activity {
    private final String TAG = this.getClass().getSimpleName();

    private MyGridViewPagerAdapter mAdapter;
    private GridViewPager mPager;
    private LinearLayout mDotsLayout;
    private Resources mResources;
    /**
     * Formats meal times on a 12-hour clock with an AM/PM marker, for example 07:30 PM.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("hh:mm a");
    private TextView mTxtTimer;
    private CountDownTimer mTimer;
    private ArrayList<Meal> mMeals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent i = getIntent();
        // The launching intent must carry extras holding an ArrayList of Meal under the key
        // "meals"; every later lookup indexes into this list.
        mMeals = (ArrayList<Meal>) i.getExtras().getSerializable("meals");
        mDotsLayout = (LinearLayout) findViewById(R.id.dotlayout);
        // Six dots, one per pager row to match getRowCount, each starting at the small 4dp size
        // with a margin of 2.
        for (int j = 0; j < 6; j++) {
            Button dot = new Button(this);
            configDot(dot, 4, 2);
            mDotsLayout.addView(dot);
        }

        // When every meal is past, there is no dot for the current position
        int currentPos = getCurrentMealPos();
        if (currentPos < mDotsLayout.getChildCount()) {
            // The current meal's dot is enlarged to 6dp with a smaller margin of 1.
            configDot((Button) mDotsLayout.getChildAt(currentPos), 6, 1);
        }
        mTxtTimer = (TextView) findViewById(R.id.txtTimer);
        // The countdown starts before the pager exists, since it needs only mTxtTimer and the meal
        // list.
        startCountDown();

        mResources = getResources();
        mPager = (GridViewPager) findViewById(R.id.pager);
        // Assigns an inset listener to the view pager that adjusts the page margins
        // depending on whether the watch's screen is round or square.
        mPager.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {

                // Round screens use their own column margin.
                boolean isRoundScreen = insets.isRound();
                int rowMargin = mResources.getDimensionPixelOffset(R.dimen.page_row_margin);

                int colMargin = mResources.getDimensionPixelOffset(isRoundScreen ?
                        R.dimen.page_column_margin_round : R.dimen.page_column_margin);
                mPager.setPageMargins(rowMargin, colMargin);

                mPager.setBackgroundColor(getResources().getColor(R.color.card_default_background));

                // Set up adapter.
                mAdapter = new MyGridViewPagerAdapter();
                mPager.setAdapter(mAdapter);

                return insets;
            }
        });

        mPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs on the first layout only: it scrolls smoothly to the current meal's row in
                // column 0, refreshes the pages, then removes itself so later layouts do not pull
                // the user back to that row.
                mPager.setCurrentItem(getCurrentMealPos(), 0, true);
                mPager.getAdapter().notifyDataSetChanged();
                mPager.removeOnLayoutChangeListener(this);
            }
        });

        mPager.setOnPageChangeListener(new GridViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int row, int column, float rowOffset, float columnOffset, int rowOffsetPixels, int columnOffsetPixels) {
            }

            @Override
            public void onPageSelected(int row, int col) {
                // Every dot is reset to the small size first, so only the selected row's dot stays
                // enlarged.
                for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                    configDot((Button) mDotsLayout.getChildAt(i), 4, 2);
                }
                if (mDotsLayout.getChildCount() > row) {
                    configDot((Button) mDotsLayout.getChildAt(row), 6, 1);

                    // The countdown belongs to the current meal, so it is visible only while that
                    // row is selected.
                    if(row == getCurrentMealPos()){
                        mTxtTimer.setVisibility(View.VISIBLE);
                    }else{
                        mTxtTimer.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sizes a dot as a square whose side is converted from dp to pixels and centres it
     * horizontally; the margin is passed to setMargins as raw pixels, not converted like the size.
     */
    private void configDot(Button b, int dp, int margin) {
        b.setBackground(getResources().getDrawable(R.drawable.round_shape));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getPxFromDp(dp), getPxFromDp(dp));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(0, margin, 0, margin);
        b.setLayoutParams(params);
    }

    private int getPxFromDp(int dp) {
        // Scales by the display density, so 4dp at density 2.0 gives 8px, and the int cast drops
        // any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Scans from the last meal backwards and returns the index just after the first meal found
     * that is eaten or already past its expected time, or 0 if none is. With six meals where meal
     * 2 is eaten and meals 3 to 5 are still ahead, the scan stops at index 2 and returns 3. If the
     * last meal is eaten or past, it returns mMeals.size(), one beyond the last index.
     */
    private int getCurrentMealPos(){
        Calendar c = Calendar.getInstance();
        for (int i = mMeals.size()-1; i >= 0; i--) {
            Meal m = mMeals.get(i);
            // The non-short-circuit | evaluates both sides, so every meal checked needs a non-null
            // expected time even when it is eaten.
            if(m.isEaten()|m.getExpectedTime().before(c.getTime())){
                return i+1;
            }
        }
        return 0;
    }

    /**
     * Supplies the pager pages: one column in each of six rows, each page a card for the meal at
     * that row index.
     */
    private class MyGridViewPagerAdapter extends GridPagerAdapter {
        /**
         * Current meal position captured at construction; uneaten rows before it are labelled
         * Skipped.
         */
        private int _currentMeal = 0;

        public MyGridViewPagerAdapter() {
            _currentMeal = getCurrentMealPos();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getColumnCount(int i) {
            return 1;
        }

        @Override
        public int getRowCount() {
            return 6;
        }

        @Override
        protected Object instantiateItem(ViewGroup container, final int row, final int col) {
            final View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_meal, container, false);
            // The root is a WatchViewStub, which inflates its round or rectangular child layout
            // later, so the text views are looked up inside the listener instead of here.
            WatchViewStub watchStub = (WatchViewStub) view;

            watchStub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
                @Override
                public void onLayoutInflated(WatchViewStub stub) {
                    TextView name = (TextView) view.findViewById(R.id.txtName);
                    // This is looked up inside this page only, so it is the card's time label, not
                    // the activity's countdown view with the same id.
                    TextView time = (TextView) view.findViewById(R.id.txtTimer);
                    Meal m = mMeals.get(row);
                    // Eaten meals get a green name and their eaten time. Uneaten ones get a red
                    // name, and either Skipped for rows before the current meal or their expected
                    // time.
                    if(m.isEaten()){
                        name.setBackgroundColor(mResources.getColor(R.color.green_900));
                        time.setTextColor(mResources.getColor(R.color.green_transparent_85));
                        time.setText(mDateFormat.format(m.getEatenTime()));
                    }else{
                        name.setBackgroundColor(mResources.getColor(R.color.red_900));
                        if(row<_currentMeal){
                            time.setText("Skipped");
                        }else{
                            time.setText(mDateFormat.format(m.getExpectedTime()));
                        }
                    }
                    name.setText(mMeals.get(row).name);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        protected void destroyItem(ViewGroup container, int row, int col, Object view) {
            container.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, as returned by instantiateItem.
            return view == object;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the ticks from writing into this activity's text view after it is
        // destroyed.
        if(mTimer!=null){
            mTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Counts down to the expected time of the meal at the current position, updating mTxtTimer
     * every second; when that position is past the end of the list it shows a fixed message
     * instead.
     */
    public void startCountDown(){
        if(mTimer!=null){
            // Any earlier timer is cancelled so two timers never write to the same text view.
            mTimer.cancel();
        }

        Calendar current = Calendar.getInstance();
        int pos = getCurrentMealPos();
        if(pos<mMeals.size()){
            Meal nextMeal = mMeals.get(pos);
            // The timer runs COUNTDOWN_DELAY longer than the time left until the meal, and onTick
            // subtracts that delay again, so the shown value reaches zero at the expected time and
            // "now" fills the extra period. For a meal due in 90000 ms, the timer lasts 90000 ms
            // plus the delay, and its first tick shows 90000 ms.
            long millis = nextMeal.getExpectedTime().getTime()-current.getTimeInMillis()+Constants.Timing.COUNTDOWN_DELAY;
            Log.v(TAG, "Starting Timer for "+ millis +" Millis");
            mTimer = new CountDownTimer(millis, 1000){
                @Override
                public void onFinish() {

                }

                @Override
                public void onTick(long millisUntilFinished) {
                    if(millisUntilFinished>Constants.Timing.COUNTDOWN_DELAY){
                        mTxtTimer.setText(millisToString(millisUntilFinished-Constants.Timing.COUNTDOWN_DELAY));
                    }else{
                        mTxtTimer.setText("now");
                    }
                }
            };
            mTimer.start();
        }else{
            mTxtTimer.setText("No more meals");
        }
    }

    /**
     * Formats hours and minutes, or minutes and seconds when under an hour, and leaves out zero
     * hour and minute parts. For 3725000 ms: sec is 3725, min is 62, hours is 1, mins is 2 and
     * secs is 5, giving 1 and 2 with the h and min strings and no seconds. For 125000 ms it gives
     * 2 min and 5 sec.
     */
    private String millisToString(long millis){
        long sec = millis/1000;
        long min = sec/60;
        int hours = (int) (min/60);
        int mins = (int) (min - hours*60);
        int secs = (int) (sec - mins*60 - hours*60*60);
        String result = "";
        if(hours!=0){
            result+=hours + " " + getString(R.string.h) + " ";
        }
        if(mins!=0){
            result+=mins + " " + getString(R.string.min) + " ";
        }
        if(hours==0){
            result+=secs + " " + getString(R.string.sec);
        }
        return result;
    }
}
