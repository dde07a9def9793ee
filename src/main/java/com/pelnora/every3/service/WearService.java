/*
 * Links the phone with a connected watch through the Wearable message API. A load request is
 * answered with the stored meals as JSON, and an update carries the watch's meal list back so
 * meals eaten on the watch are recorded and the meal alarms are re-armed. Replies go to every
 * connected node on a background thread, because the API calls there block while awaiting results.
 */
package com.pelnora.every3.service;

import android.util.Log;

import com.pelnora.every3.HelperClass;
import com.pelnora.every3.alertmanager.AlarmManagerBroadcastReceiver_Meals;
import com.pelnora.every3.data.MealsData;
import com.pelnora.every3.model.Meal;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;

import java.util.ArrayList;

public class WearService extends WearableListenerService {

    private MealsData mMealsData;
    private GoogleApiClient mGoogleApiClient;


    /**
     * Message paths shared with the watch; onMessageReceived handles only the two meal paths.
     */
    public static final String START_ACTIVITY = "/start_activity";
    public static final String LOAD_MEALS_FROM_MOBILE = "/load_meals_from_mobile";
    public static final String UPDATE_MEALS_FROM_WEAR = "/update_meals_from_wear";
    public static final String NOTIFY_WEAR = "/notify_wear";


    @Override
    public void onCreate() {
        super.onCreate();
        mMealsData=MealsData.create(this);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();

        // The client connects once when the service is created; sendMessage uses it and does not
        // connect it itself.
        if (mGoogleApiClient != null && !(mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()))
            mGoogleApiClient.connect();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String path = messageEvent.getPath();
        if (path.equals(LOAD_MEALS_FROM_MOBILE))
        {
            Gson gson=new Gson();
            ArrayList<Meal> meals=HelperClass.loadMeals(this);
            // The reply uses the request's path so the watch can match it to its request.
            sendMessage(LOAD_MEALS_FROM_MOBILE,gson.toJson(meals));
        }
        if(path.equals(UPDATE_MEALS_FROM_WEAR))
        {
            // The meals come in the load answer's JSON form. The watch marks meals eaten, so the
            // ones newly eaten there are applied, and updateMeal readjusts the meals after each.
            Meal[] meals=new Gson().fromJson(new String(messageEvent.getData()),Meal[].class);
            for(Meal meal : meals)
                if(meal.isEaten() && !mMealsData.isMealEaten(meal.mMealInDay))
                    mMealsData.updateMeal(meal);
            // Runs once, after every newly eaten meal has been applied.
            AlarmManagerBroadcastReceiver_Meals.setAlarms(this);
        }
    }

    private void sendMessage( final String path, final String text ) {
        // await blocks until the result arrives, so this must stay off the main thread.
        new Thread( new Runnable() {
            public void run() {
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes( mGoogleApiClient ).await();
                // Every connected node gets the same payload; with no nodes, nothing is sent.
                for(Node node : nodes.getNodes()) {
                    // getBytes uses the platform default charset, the same one new String uses
                    // when the service decodes incoming data.
                    Wearable.MessageApi.sendMessage( mGoogleApiClient, node.getId(), path, text.getBytes() ).await();
                    Log.d("WearService", node.getId());
                }
            }
        }).start();
    }

}
