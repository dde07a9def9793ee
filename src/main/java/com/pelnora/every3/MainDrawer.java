/*
 * Runs the main screen, a drawer whose list is filled from nav_drawer_items. onCreate sets up the
 * list and the drawer toggle, arms the day alarm when the FIRST_LOGIN extra is set, and then shows
 * the screen named by the DISPLAY_NAVIGATION extra, which defaults to 0, Home. displayView records
 * the position in mPosition, so a RESULT_OK from Settings, caught in onActivityResult, can rebuild
 * that same screen. The toggle is synced in onPostCreate and sees menu clicks before the
 * superclass, so the up icon opens and closes the drawer.
 */
package com.pelnora.every3;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelnora.every3.alertmanager.AlarmManagerBroadcastReceiver_Days;
import com.pelnora.every3.fragments.DayFragment;
import com.pelnora.every3.fragments.HomeFragment;

import java.util.Calendar;

/**
 * Holds the Home and Day screens, and a drawer that opens Home, Day and Settings.
 */
public class MainDrawer extends ActionBarActivity {

    private static final int SETTINGS_REQUEST = 1;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Last position passed to displayView. A RESULT_OK from Settings shows it again, so the
     * current screen is rebuilt after settings change.
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
        mDrawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1,
                getResources().getStringArray(R.array.nav_drawer_items)));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(mDrawerList);
                // Entry 2 is Settings, whose result shows the current screen again.
                if (position == 2)
                    startActivityForResult(new Intent(MainDrawer.this, SettingsActivity.class), SETTINGS_REQUEST);
                else
                    displayView(position);
            }
        });

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open_drawer, R.string.close_drawer);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On first login the weekly day alarm is armed from today's weekday, as leaving Settings does.
        if (getIntent().getBooleanExtra(Constants.Preferences.FIRST_LOGIN, false))
            AlarmManagerBroadcastReceiver_Days.setAlarms(this, Calendar.getInstance().get(Calendar.DAY_OF_WEEK));

        displayView(getIntent().getIntExtra(Constants.Preferences.DISPLAY_NAVIGATION, 0));
    }

    /**
     * Shows Home for 0 and Day for 1.
     */
    public void displayView(int position) {
        mPosition = position;
        // Any position other than 1 gives Home, so an unknown DISPLAY_NAVIGATION value falls back
        // to Home.
        Fragment fragment = position == 1 ? new DayFragment() : new HomeFragment();
        // replace drops the fragment shown before, so each call puts in a new instance even when
        // the position is unchanged.
        getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        // Marks the entry in the list, which uses activated rows, so the drawer shows the current
        // screen.
        mDrawerList.setItemChecked(position, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code leaves the current fragment as it is.
        if (requestCode == SETTINGS_REQUEST && resultCode == RESULT_OK)
            displayView(mPosition);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After the activity's state is restored, this brings the up icon into line with whether
        // the drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button to open or close the drawer. Every other item goes to
        // the superclass.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
