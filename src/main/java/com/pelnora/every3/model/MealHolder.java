/*
 * Binds one meal row's views: its name, a time label and two layouts, a menu and an info panel,
 * that slide as a pair. The theme methods recolour the name and pick the time label's background
 * from a typed array that all holders share. move starts both slide animations only when none is
 * counted as running; callers must report each finished animation through viewStopped. isExpanded
 * compares the info panel's current position with the first one it recorded.
 */
package com.pelnora.every3.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnora.every3.R;

public class MealHolder {
    TextView mName;
    TextView mRealTime;
    public RelativeLayout mMenu;
    public RelativeLayout mInfo;

    private int mViewsMoving;

    private Meal mMeal;

    /**
     * Sentinel meaning the resting left edge of the info panel has not been recorded yet.
     */
    private static int DEFAULT_X_VALUE=-100000;
    private int mStartX=DEFAULT_X_VALUE;

    /**
     * Static, so it is loaded once from the first holder's context and reused by every holder;
     * index 0 is the eaten background, 1 skipped, 2 not addressed.
     */
    private static TypedArray mTimeBackground;

    /**
     * Shared by all holders; move starts only while it is false.
     */
    private static boolean isMoving=false;

    Context mContext;

    public MealHolder(Context context,TextView name, TextView realTime,RelativeLayout menu, RelativeLayout info)
    {
        this.mName=name;
        this.mRealTime =realTime;
        this.mContext=context;
        this.mMenu =menu;
        this.mInfo =info;
        mViewsMoving=0;
        if(mTimeBackground==null)
            mTimeBackground = context.getResources().obtainTypedArray(R.array.meals_time);
    }
    public void changeThemeToEaten()
    {
        mName.setTextColor(mContext.getResources().getColor(R.color.black_transparent_85));
        mRealTime.setBackground(mTimeBackground.getDrawable(0));
    }
    public void changeThemeToSkipped()
    {
        mName.setTextColor(mContext.getResources().getColor(R.color.black_transparent_85));
        mRealTime.setBackground(mTimeBackground.getDrawable(1));
    }
    public void changeThemeToNonAddressed()
    {
        mName.setTextColor(mContext.getResources().getColor(R.color.black_transparent_85));
        mRealTime.setBackground(mTimeBackground.getDrawable(2));
    }
    public boolean isExpanded()
    {

        if(mStartX==DEFAULT_X_VALUE)
        {
            // The first call records the panel's left edge as its resting position.
            mStartX=mInfo.getLeft();
        }
        // The condition reduces to infoLeft == mStartX - menuWidth: with a start of 0 and a
        // 200-wide menu, the row counts as expanded when the panel's left is -200.
        return (-mMenu.getWidth()-mInfo.getLeft()==-mStartX);
    }
    public void viewStopped()
    {
        mViewsMoving--;
    }
    public synchronized void move(Animation menu,Animation info)
    {
        if ( mViewsMoving <= 0 & !isMoving) {
            // Set to 2 because two views animate, so two viewStopped calls are needed before
            // another move can start.
            mViewsMoving = 2;
            mMenu.startAnimation(menu);
            mInfo.startAnimation(info);
            mMenu.setEnabled(false);
            mInfo.setEnabled(false);
        }
    }
}
