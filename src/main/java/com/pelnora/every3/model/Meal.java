package com.pelnora.every3.model;

import java.util.Date;

public class Meal {

    public final int mMealInDay;
    private Date mExpectedTime;
    private Date mEatenTime;

    /**
     * Stores the given Date objects as they are, so later changes the caller makes to them show
     * through here.
     */
    public Meal(int mealInDay,Date expectedTime, Date eatenTime) {
        this.mMealInDay = mealInDay;
        this.mExpectedTime=expectedTime;
        mEatenTime=eatenTime;


    }
    public Meal(int mealInDay,Date expectedTime)
    {
        this.mMealInDay = mealInDay;
        this.mExpectedTime=expectedTime;
        mEatenTime=null;
    }

    /**
     * Returns a copy, or null while the meal has not been eaten.
     */
    public Date getEatenTime() {
        return isEaten()?new Date(mEatenTime.getTime()): null;
    }

    public void setEatenTime(Date eatenTime) {
        this.mEatenTime = eatenTime;
    }

    /**
     * Returns a copy so callers cannot change the stored time. The expected time must be non-null
     * here.
     */
    public Date getExpectedTime() {
        return new Date(mExpectedTime.getTime());
    }
    public void setExpectedTime(Date expectedTime)
    {
        mExpectedTime=new Date(expectedTime.getTime());
    }

    public boolean isEaten() {
        return mEatenTime!=null;
    }

    /**
     * A meal is skipped when it is not eaten and its expected time is before the given time.
     * Both operands of & are always evaluated, so mExpectedTime must be non-null.
     */
    public boolean isSkipped(Date atThisTime)
    {
        return !isEaten()&mExpectedTime.before(atThisTime);
    }

    @Override
    public String toString() {
        return "Meal{" +
                "mExpectedTime=" + mExpectedTime +
                ", mEatenTime=" + mEatenTime +
                ", name='" + "" + '\'' +
                '}';
    }
}
