/*
 * Builds and drives the dashboard's navigation drawer: it fills the list with four fixed entries,
 * turns a tapped position into an action, and opens, closes or locks the drawer. No views or
 * activities are kept. Each call looks the DrawerLayout or list up again by id in the activity it
 * is given, so one shared instance serves any activity whose layout has those ids. The order of
 * DASHBOARD_ITEMS and the cases in the click listener must match.
 */
package com.pelmetor.android.batterydrainer.drawer;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelmetor.android.batterydrainer.AboutActivity;
import com.pelmetor.android.batterydrainer.HistoryActivity;
import com.pelmetor.android.batterydrainer.R;
import com.pelmetor.android.batterydrainer.utils.AppState;

/**
 * The navigation drawer of activity_main_flat: its items, and opening, closing and locking it.
 */
public class DrawerManager {

    /**
     * The click listener switches on the position in this array: 0 opens history, 1 about, 2 rate,
     * 3 share. Reordering or inserting an entry means changing the cases as well.
     */
    private static final String[] DASHBOARD_ITEMS = {"History", "About", "Rate this app", "Share"};
    private static DrawerManager instance;

    public static DrawerManager get() {
        // Created on the first call and then reused. It holds no fields of its own, so every
        // caller shares the same stateless object.
        if (instance == null) instance = new DrawerManager();
        return instance;
    }

    /** Fills the drawer's list; a tap does what the item says and closes the drawer. */
    public void addDashboardDrawerItems(final Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.drawerList);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, DASHBOARD_ITEMS));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The application object must be an AppState, or this cast throws. Only the rate
                // and share branches use it.
                AppState app = (AppState) activity.getApplication();
                // The adapter only offers positions 0 to 3, so every tap hits a case.
                switch (position) {
                    case 0:
                        activity.startActivity(new Intent(activity, HistoryActivity.class));
                        break;
                    case 1:
                        activity.startActivity(new Intent(activity, AboutActivity.class));
                        break;
                    case 2:
                        app.rateApp(activity);
                        break;
                    case 3:
                        app.shareApp(activity);
                        break;
                }
                // Runs after every branch, including those that start another activity, so the
                // drawer is already shut when the user returns.
                closeDrawer(activity);
            }
        });
    }

    public void openDrawer(Activity activity) {
        // The drawer view in the layout must use the same START gravity, or DrawerLayout throws
        // because it finds no drawer on that edge.
        drawer(activity).openDrawer(Gravity.START);
    }

    public void closeDrawer(Activity activity) {
        drawer(activity).closeDrawer(Gravity.START);
    }

    /** Locked keeps the drawer closed, so neither a swipe nor the button can open it. */
    public void setLocked(Activity activity, boolean locked) {
        drawer(activity).setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Not cached, so the manager never holds an activity's views. If the layout has no
     * drawerLayout id this returns null and the callers fail on it.
     */
    private DrawerLayout drawer(Activity activity) {
        return (DrawerLayout) activity.findViewById(R.id.drawerLayout);
    }
}
