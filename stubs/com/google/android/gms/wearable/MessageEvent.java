/*
 * Stand-in for Google Play services' wearable MessageEvent: a message from the paired device.
 */
package com.google.android.gms.wearable;

public class MessageEvent {

    private final String mPath;
    private final byte[] mData;

    public MessageEvent(String path, byte[] data) {
        mPath = path;
        mData = data;
    }

    public String getPath() {
        return mPath;
    }

    public byte[] getData() {
        return mData;
    }
}
