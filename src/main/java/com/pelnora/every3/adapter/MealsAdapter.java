/*
 * Feeds a ListView from MealsData. The count and the items come from MealsData, and each row shows
 * the name at the same index in the meals string array with either the eaten time or the expected
 * time. Each row keeps a MealHolder in its tag, so a recycled row reuses it. Tapping the info
 * slides it aside through move. Tapping the menu marks the meal eaten now, rearms the meal alarms,
 * restarts the day countdown, slides an open row back and rebinds the list.
 */
package com.pelnora.every3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnora.every3.R;
import com.pelnora.every3.alertmanager.AlarmManagerBroadcastReceiver_Meals;
import com.pelnora.every3.data.MealsData;
import com.pelnora.every3.fragments.DayFragment;
import com.pelnora.every3.model.Meal;
import com.pelnora.every3.model.MealHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lists the day's meals. A tap on a row slides its info aside to show the row's menu, Eat.
 */
public class MealsAdapter extends BaseAdapter {

    private final Context mContext;
    private final MealsData mMealsData;
    private final String[] mMealsNames;
    /**
     * HH:mm gives 24-hour times such as 07:30, for eaten and expected times alike.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm");

    public MealsAdapter(Context context) {
        mContext = context;
        mMealsData = MealsData.create(context);
        mMealsNames = context.getResources().getStringArray(R.array.meals);
    }

    @Override
    public int getCount() {
        return mMealsData.getSize();
    }

    @Override
    public Object getItem(int position) {
        return mMealsData.getMeal(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since rows carry no other key.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.meal_list_item, parent, false);
            // A MealHolder is made only for a newly inflated row. A recycled convertView keeps the
            // one already in its tag.
            convertView.setTag(new MealHolder(mContext,
                    (TextView) convertView.findViewById(R.id.txtMealName),
                    (TextView) convertView.findViewById(R.id.txtMealTime),
                    (RelativeLayout) convertView.findViewById(R.id.mealMenu),
                    (RelativeLayout) convertView.findViewById(R.id.mealInfo)));
        }
        final MealHolder holder = (MealHolder) convertView.getTag();
        TextView name = (TextView) convertView.findViewById(R.id.txtMealName);
        TextView time = (TextView) convertView.findViewById(R.id.txtMealTime);

        Meal meal = mMealsData.getMeal(position);
        // Names are taken by position, so the meals array needs at least getCount() entries.
        name.setText(mMealsNames[position]);
        if (meal.isEaten()) {
            holder.changeThemeToEaten();
            time.setText(mDateFormat.format(meal.getEatenTime()));
        } else {
            // A meal that is not eaten shows its expected time. It takes the skipped look when
            // isSkipped says so for the present moment, and otherwise the not-addressed look.
            if (meal.isSkipped(new Date()))
                holder.changeThemeToSkipped();
            else
                holder.changeThemeToNonAddressed();
            time.setText(mDateFormat.format(meal.getExpectedTime()));
        }

        // Listeners are set again on every bind, so a recycled row acts on its current position
        // and holder rather than an earlier one.
        holder.mInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                move(holder);
            }
        });
        holder.mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Eat, as the full-screen alert does it: the later meals readjust in MealsData.
                mMealsData.setMealEaten(position, new Date());
                AlarmManagerBroadcastReceiver_Meals.setAlarms(mContext);
                DayFragment.startCountDown();
                // An open row is slid back, so its info covers the menu again after the eat.
                if (holder.isExpanded())
                    move(holder);
                // Rebinds the visible rows, so the eaten look and any changed times of the later
                // meals appear.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Slides the info view aside by the menu's width to show the menu, or back when expanded.
     */
    private void move(final MealHolder holder) {
        // A closed row gets minus the menu width, which moves info left. An expanded row gets
        // plus, which moves it back. With a 120-pixel menu, opening gives -120 and closing gives
        // +120.
        final int shift = holder.isExpanded() ? holder.mMenu.getWidth() : -holder.mMenu.getWidth();
        Animation info = new TranslateAnimation(0, shift, 0, 0);
        // The menu moves in step with the info's edge. Opening runs it from +120 to 0, and closing
        // runs it from 0 to +120.
        Animation menu = new TranslateAnimation(shift < 0 ? -shift : 0, shift < 0 ? 0 : shift, 0, 0);
        info.setDuration(200);
        menu.setDuration(200);
        info.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.mInfo.getLayoutParams();
                // A TranslateAnimation moves the view only as drawn, so when it ends the margins
                // move by the same shift to keep info where it was left. Changing left and right
                // together keeps its width.
                params.leftMargin += shift;
                params.rightMargin -= shift;
                holder.mInfo.setLayoutParams(params);
                holder.viewStopped();
                holder.mInfo.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        menu.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.viewStopped();
                holder.mMenu.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        holder.move(menu, info);
    }
}
