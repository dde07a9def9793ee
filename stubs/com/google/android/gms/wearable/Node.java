/*
 * Stand-in for Google Play services' wearable Node: a paired device, known by its id.
 */
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
