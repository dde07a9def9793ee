/*
 * Holds one meal's id, name, expected time and eaten time, and implements Serializable so a list
 * of meals can travel in an intent extra. A null eaten time means the meal is not yet eaten, which
 * isEaten and isSkipped both rely on.
 */
package com.pelnora.every3;

import java.io.Serializable;
import java.util.Date;

public class Meal implements Serializable {
    public long id = -1;
    public String name;
    private Date mExpectedTime;
    private Date mEatenTime;

    public Meal(int id, Date expectedTime, String name) {
        this.id = id;
        this.mExpectedTime = expectedTime;
        this.name = name;
        this.mEatenTime = null;
    }

    public Meal(long id, String name, Date expectedTime, Date eatenTime) {
        this.id = id;
        this.mExpectedTime = expectedTime;
        this.name = name;
        this.mEatenTime = eatenTime;
    }

    public Date getEatenTime() {
        return mEatenTime;
    }

    public void setEatenTime(Date eatenTime) {
        this.mEatenTime = eatenTime;
    }

    public Date getExpectedTime() {
        return mExpectedTime;
    }

    public void setExpectedTime(Date time) {
        // Stores a copy, so later changes to the caller's Date do not move this meal; the
        // constructors keep the reference they are given.
        this.mExpectedTime = new Date(time.getTime());
    }

    public boolean isEaten(){
        return (mEatenTime!=null);
    }

    public boolean isSkipped(Date now){
        // Both operands of & are evaluated, so the expected time must be non-null even for an
        // eaten meal.
        return !isEaten()&mExpectedTime.before(now);
    }

    @Override
    public String toString() {
        return "Meal{" +
                "mExpectedTime=" + mExpectedTime +
                ", mEatenTime=" + mEatenTime +
                ", name='" + name + '\'' +
                '}';
    }
}
