/*
 * Robolectric tests of the link with a watch. They check that WearService answers a load request
 * with the meals as JSON, that it applies a meal eaten on the watch and re-arms the meal alarm,
 * that WearMessageListenerService opens the app only on START_ACTIVITY, and that the watch
 * MainActivity shows one page and one dot per meal. Messages go out through the static lists
 * Wearable.NodeApi.connectedNodes and Wearable.MessageApi.sent, which tests read and fill
 * directly.
 */
package com.pelnora.every3;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.pelnora.every3.data.MealsData;
import com.pelnora.every3.service.AlarmService_Meals;
import com.pelnora.every3.service.WearService;

import android.support.wearable.view.GridViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;

import static com.pelnora.every3.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WearTest {

    /**
     * The meal store returned by Harness's dayStartedAt7SeenAt11. The update test reads it back
     * after the watch message.
     */
    private MealsData mMealsData;

    @Before
    public void setUp() throws Exception {
        mMealsData = dayStartedAt7SeenAt11();
    }

    private static WearService wearService() {
        return Robolectric.buildService(WearService.class).create().get();
    }

    @Test
    public void loadRequestIsAnsweredWithTheMealsAsJson() throws Exception {
        // Without a connected node the answer has no target. This node's id, "watch", must come
        // back as the answer's nodeId.
        Wearable.NodeApi.connectedNodes.add(new Node() {
            @Override
            public String getId() {
                return "watch";
            }
        });

        wearService().onMessageReceived(new MessageEvent(WearService.LOAD_MEALS_FROM_MOBILE, new byte[0]));
        // Polls up to 50 × 100 ms, about 5 s, for the answer to appear in sent rather than
        // expecting it when onMessageReceived returns.
        for (int i = 0; i < 50 && Wearable.MessageApi.sent.isEmpty(); i++)
            Thread.sleep(100);

        MessageApi.Sent answer = Wearable.MessageApi.sent.get(0);
        assertEquals("watch", answer.nodeId);
        assertEquals(WearService.LOAD_MEALS_FROM_MOBILE, answer.path);
        // The payload is the six meals as JSON. Meal 2 is due at 07:30 + 2 × 3 h = 13:30.
        com.pelnora.every3.model.Meal[] meals = new Gson().fromJson(new String(answer.data), com.pelnora.every3.model.Meal[].class);
        assertEquals(6, meals.length);
        assertEquals("13:30", hhmm(meals[2].getExpectedTime()));
    }

    @Test
    public void updateFromTheWatchAppliesTheEatenMeal() {
        // Meal 2 is marked eaten at 11:00. The later meals move to 3-hour steps from that time, so
        // meal 3 is due at 14:00 and meal 5 at 11:00 + 9 h = 20:00. The next meal alarm carries
        // pos 3.
        ArrayList<com.pelnora.every3.model.Meal> meals = HelperClass.loadMeals(app());
        meals.get(2).setEatenTime(today(11, 0));

        wearService().onMessageReceived(new MessageEvent(WearService.UPDATE_MEALS_FROM_WEAR, new Gson().toJson(meals).getBytes()));

        assertEquals("11:00", hhmm(mMealsData.getMealEatenTime(2)));
        assertEquals("14:00", hhmm(mMealsData.getMealExpectedTime(3)));
        assertEquals("20:00", hhmm(HelperClass.loadMeal(app(), 5).getExpectedTime()));
        assertEquals(3, intentOf(alarms(AlarmService_Meals.class).get(0)).getIntExtra("pos", -1));
    }

    @Test
    public void startActivityMessageOpensTheApp() {
        WearMessageListenerService listener = Robolectric.buildService(WearMessageListenerService.class).create().get();

        // An update message sent to the listener starts nothing. Only START_ACTIVITY opens
        // SplashActivity, and it needs FLAG_ACTIVITY_NEW_TASK because the start comes from a
        // service.
        listener.onMessageReceived(new MessageEvent(WearService.UPDATE_MEALS_FROM_WEAR, new byte[0]));
        assertNull(shadowOf(app()).getNextStartedActivity());
        listener.onMessageReceived(new MessageEvent(WearService.START_ACTIVITY, new byte[0]));
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    @Config(qualifiers = "watch")
    public void watchShowsAPageADotAndTheCountdownForEachMeal() {
        // Meal here is com.pelnora.every3.Meal, the watch's own type, and not model.Meal. Meal i
        // is due at 07:30 + i × MEAL_INTERVAL.
        ArrayList<Meal> meals = new ArrayList<>();
        String[] names = {"Breakfast", "Snack", "Lunch", "Snack", "Dinner", "Snack"};
        for (int i = 0; i < 6; i++)
            meals.add(new Meal(i, names[i], new Date(today(7, 30).getTime() + i * Constants.Timing.MEAL_INTERVAL), null));
        meals.get(0).setEatenTime(today(7, 35));
        meals.get(2).setEatenTime(today(10, 55));
        // At the test's clock, meal 1, which has no eaten time, reports skipped. Meal 0, eaten at
        // 07:35, does not.
        assertTrue(meals.get(1).isSkipped(new Date()) && !meals.get(0).isSkipped(new Date()));

        MainActivity watch = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("meals", meals)).setup().get();
        ShadowLooper.idleMainLooper();

        ViewGroup dots = (ViewGroup) watch.findViewById(R.id.dotlayout);
        assertEquals(6, dots.getChildCount());
        // The dot for meal 3 is wider than the dot for meal 2, which is already eaten.
        assertTrue(dots.getChildAt(3).getLayoutParams().width > dots.getChildAt(2).getLayoutParams().width);
        // The countdown is the third child of the dots' parent, and its text ends with a space.
        TextView countdown = (TextView) ((ViewGroup) dots.getParent()).getChildAt(2);
        assertEquals("5 h 29 min ", countdown.getText().toString());

        GridViewPager pager = (GridViewPager) watch.findViewById(R.id.pager);
        String[] shown = {"Breakfast 07:35 AM", "Snack Skipped", "Lunch 10:55 AM", "Snack 04:30 PM", "Dinner 07:30 PM", "Snack 10:30 PM"};
        for (int row = 0; row < 6; row++) {
            // Each row has only column 0, so the page shown is the pager's only child. Eaten meals
            // show their eaten time, the skipped meal shows "Skipped", and the rest show their
            // expected time in 12-hour form.
            pager.setCurrentItem(row, 0, true);
            ViewGroup page = (ViewGroup) pager.getChildAt(0);
            assertEquals(shown[row], ((TextView) page.findViewById(R.id.txtName)).getText() + " "
                    + ((TextView) page.findViewById(R.id.txtTimer)).getText());
        }
    }
}
