/*
 * Stand-in for Google Play services analytics' Tracker: no hits are made or sent.
 */
package com.google.android.gms.analytics;

public class Tracker {
}
