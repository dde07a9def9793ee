/*
 * Listens for wearable messages, opens SplashActivity when a message arrives on the path
 * /start_activity, and passes every other path to the default handling.
 */
package com.pelnora.every3;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class WearMessageListenerService extends WearableListenerService {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("SERVICE","THE SERVICE IS UP");

    }

    @Override
    public synchronized void onMessageReceived(MessageEvent messageEvent) {

        if (messageEvent.getPath().equals("/start_activity")) {

            Intent intent = new Intent(this, SplashActivity.class);
            // A new-task flag is needed because the activity is started from a service rather than
            // from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else {
            super.onMessageReceived(messageEvent);

        }
    }
}
