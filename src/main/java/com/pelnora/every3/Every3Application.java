/*
 * Holds the app's Google Analytics trackers in a map keyed by TrackerName. getTracker is
 * synchronized, so callers on different threads asking for one name share the single tracker made
 * for it, and every name's tracker is built with Constants.APP_NAME.
 */
package com.pelnora.every3;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class Every3Application extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    /**
     * Keeps one tracker per name, made on first use.
     */
    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (!mTrackers.containsKey(trackerName)) {
            mTrackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(Constants.APP_NAME));
        }
        return mTrackers.get(trackerName);
    }
}
