/*
 * Holds one weekday's start-of-day settings, which the day alarm service receives as JSON, and
 * turns them into a zero-padded clock string and a Calendar set to that weekday and time.
 */
package com.pelnora.every3.model;

import java.util.Calendar;

public class Day {
    public boolean isAuto;
    public int hourOfDay;
    public int minuteOfHour;
    public String name;
    public int dayInWeek;

    public Day(boolean isAuto,int hourOfDay,int minuteOfHour,String name,int dayInWeek)
    {
        this.isAuto=isAuto;
        this.hourOfDay=hourOfDay;
        this.minuteOfHour=minuteOfHour;
        this.name=name;
        this.dayInWeek=dayInWeek;
    }

    public String strTime()
    {
        String time="";
        // Each part below 10 gets a leading zero, so hour 7 and minute 5 give "07:05".
        if(hourOfDay<10)
            time+="0";
        time+=hourOfDay+":";
        if(minuteOfHour<10)
            time+="0";
        time+=minuteOfHour;
        return time;
    }
    public Calendar getStartTime()
    {
        Calendar startTime=Calendar.getInstance();
        // Starts from the current moment, so seconds and milliseconds are kept and never cleared.
        startTime.set(Calendar.DAY_OF_WEEK, dayInWeek);
        startTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        startTime.set(Calendar.MINUTE, minuteOfHour);
        return startTime;
    }
}
