/*
 * Stand-in for Google Play services' WearableListenerService: a plain Service whose
 * onMessageReceived the data layer calls with each message from the paired device.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
