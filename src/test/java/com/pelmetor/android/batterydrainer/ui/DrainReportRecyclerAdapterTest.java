/*
 * Checks that the drain-report list adapter turns saved reports into rows. Two reports are stored
 * through the app's state, loaded back and bound to a RecyclerView on a bare Robolectric activity.
 * The test then checks the second row's text, the report its holder keeps and the toast shown on a
 * click.
 */
package com.pelmetor.android.batterydrainer.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelmetor.android.batterydrainer.R;
import com.pelmetor.android.batterydrainer.utils.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrainReportRecyclerAdapterTest {

    @Test
    public void rowsShowTheReportsAndATapGivesTheHint() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState app = (AppState) activity.getApplication();
        DrainReport.saveReport(app, "2026/12/01 10:00:00", 600000, 20f);
        DrainReport.saveReport(app, "2026/12/02 10:00:00", 90000, 3f);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new DrainReportRecyclerAdapter(activity, R.layout.card_item_drainreport, app.loadAllReports(activity)));
        activity.setContentView(list);
        // Running the pending main-looper work lets the RecyclerView lay out, so its child rows
        // exist before they are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("Report #1", ((TextView) row.findViewById(R.id.tId)).getText().toString());
        // This row is the second saved report: 90000 ms is 90 s, shown as 00:01:30, and 90 s over
        // 3% gives the 30.00 sec per percent expected on the next line.
        assertEquals("Drained 3.0% in 00:01:30", ((TextView) row.findViewById(R.id.tStats)).getText().toString());
        assertEquals("Drain speed:\n1% in 30.00 sec", ((TextView) row.findViewById(R.id.tDrainRate)).getText().toString());
        // The holder keeps the report it was bound to, and its id matches the number in the row's
        // label.
        assertEquals(1, ((DrainReportRecyclerAdapter.DrainReportItemHolder) list.getChildViewHolder(row)).getReport().getId());

        row.performClick();
        assertEquals("Swipe right to delete", ShadowToast.getTextOfLatestToast());
    }
}
