package com.pelnora.every3.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelnora.every3.HelperClass;
import com.pelnora.every3.MainDrawer;
import com.pelnora.every3.R;
import com.pelnora.every3.data.MealsData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Home Fragment is the first thing that user sees when opening the app.
 * This fragment shows the time of the next day and below has button who starts his new day.
 * This fragment also shows how much time the breakfast will be delayed.
 */

public class HomeFragment extends Fragment {

    private Activity mActivity;
    private Context mContext;

    private Button mBtnStartDay;
    private TextView mTxtNextDayTime, mTxtNextDayDate, mTxtNextDay, mTxtTimeDelay;
    private MealsData mMealsData;
    /**
     * onTimeSet does nothing until the Start button clears this flag.
     */
    private boolean ignoreTimeChange = true;
    protected final String TAG = this.getClass().getSimpleName();


    /**
     * Not attached yet, so getActivity() gives null here. onAttach sets the real context.
     */
    public HomeFragment() {
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_main, container, false);


        // Get Layout parts of activity_main
        mTxtNextDayTime = (TextView) rootView.findViewById(R.id.txtNextDayTime);
        mTxtNextDayDate = (TextView) rootView.findViewById(R.id.txtNextDayDate);
        mTxtNextDay = (TextView) rootView.findViewById(R.id.txtNextDay);
        mBtnStartDay =  (Button) rootView.findViewById(R.id.startDayButton);
        mTxtTimeDelay = (TextView) rootView.findViewById(R.id.txtTimeToDelay);

        setNextDayTime();
        setStartButton();
        setDelayText();
        loadFonts();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = getActivity();
        this.mActivity = activity;
        this.mMealsData = MealsData.create(mContext);
    }

    /**
     * Displays the next day date and time if there is a next day,
     * otherwise hides them.
     */
    public void setNextDayTime(){

        SimpleDateFormat formatTime12HR = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM");
        // A null result means no next day to show, and all three views are hidden.
        Calendar calendar = HelperClass.getNextDay(mContext);

        // Check if there is a next day
        if(calendar != null) {
            mTxtNextDayTime.setVisibility(View.VISIBLE);
            mTxtNextDay.setVisibility(View.VISIBLE);
            mTxtNextDayDate.setVisibility(View.VISIBLE);

            Log.v(TAG, formatTime12HR.format(calendar.getTime()));

            mTxtNextDayTime.setText(formatTime12HR.format(calendar.getTime()));
            mTxtNextDayDate.setText(formatDate.format(calendar.getTime()));
        }

        else {
            mTxtNextDayTime.setVisibility(View.GONE);
            mTxtNextDay.setVisibility(View.GONE);
            mTxtNextDayDate.setVisibility(View.GONE);
        }
    }

    /**
     * Check if the current day still not active, so we just display start new day button.
     * If day is already active we set a listener for pushing current day.
     */
    public void setStartButton(){

        // if new day to start
        if (HelperClass.isDayEnded(mContext)) {

            mBtnStartDay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Calendar c = Calendar.getInstance();
                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    int minute = c.get(Calendar.MINUTE);
                    // Launch Time Picker Dialog
                    final TimePickerDialog tpd = new TimePickerDialog(mContext,
                            new TimePickerDialog.OnTimeSetListener() {

                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay,
                                                      int minute) {
                                    if (!ignoreTimeChange ) {

                                        // The picked hour and minute go on today's date. Seconds
                                        // and milliseconds are taken from the current time.
                                        Calendar calendar = Calendar.getInstance();

                                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        calendar.set(Calendar.MINUTE, minute);
                                        Date startTime = calendar.getTime();

                                        // Creates and saves the six meals before switching to view
                                        // 1, the same view the resume button opens.
                                        mMealsData.LoadNewDay(startTime);

                                        ((MainDrawer)mActivity).displayView(1);
                                    }
                                }

                            }, hour, minute, false);

                    // Replaces the positive button. It clears the flag, then forwards the click so
                    // TimePickerDialog delivers the picked time to the listener.
                    final DialogInterface.OnClickListener onStart = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                ignoreTimeChange = false;
                                // forward to the dialog so the time set listener is called
                                tpd.onClick(dialog, which);
                            }
                        }
                    };
                    tpd.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.start), onStart);
                    tpd.setTitle(getResources().getString(R.string.when_did_you_start_your_day));
                    tpd.show();
                    // show() gives the positive button a listener of its own that calls the
                    // dialog's onClick straight away, so the button is pointed at onStart again.
                    tpd.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onStart.onClick(tpd, DialogInterface.BUTTON_POSITIVE);
                            tpd.dismiss();
                        }
                    });


                }

            });
        }

        // if last day left active
        else {
            // An active day is resumed, not restarted, so the button only navigates.
            mBtnStartDay.setBackground(getResources().getDrawable(R.drawable.selector_resume_day));

            mBtnStartDay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((MainDrawer)mActivity).displayView(1);
                }

            });
        }
    }

    /**
     * Displays the delay the user chose for his first meal.
     */
    public void setDelayText(){
        String[] delays = getResources().getStringArray(R.array.delays);
        int delayPos = HelperClass.getDelayPos(mContext);

        // Position 0 means no delay. Any other position indexes R.array.delays for the text.
        if (delayPos == 0){
            mTxtTimeDelay.setText(getResources().getString(R.string.your_breakfast_will_start_no_delay));
        }
        else {
            mTxtTimeDelay.setText(getResources().getString(R.string.your_breakfast_will_be_delayed_by) + " " + delays[delayPos] + ".");
        }
    }

    /**
     * Loads futura fonts
     */
    private void loadFonts(){
        // If a font asset cannot be loaded, the error is logged and the views keep their default
        // typeface.
        try {
            mTxtNextDayTime.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/futuranormal.ttf"));
            mTxtNextDay.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/futuranormal.otf"));
            mTxtNextDayDate.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/futuranormal.otf"));

        } catch (RuntimeException e) {
            Log.e(TAG, "Could not load fonts");
        }

    }

}
