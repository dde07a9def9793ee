/*
 * Stand-in for Google Play services' Wearable entry point. The paired device is simulated by
 * NodeApi (its connected nodes) and MessageApi (the messages sent to them).
 */
package com.google.android.gms.wearable;

public class Wearable {

    public static final Object API = new Object();
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();
}
