/*
 * Tests the history screen built from reports saved through DrainReport.saveReport. It checks how
 * one report's row reads, that long-press deletion lasts beyond the screen, and the toast shown
 * when there are no reports. open builds a fresh HistoryActivity each time and runs the main
 * looper, so the list is filled before rows are read.
 */
package com.pelmetor.android.batterydrainer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetor.android.batterydrainer.ui.DrainReport;
import com.pelmetor.android.batterydrainer.utils.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Test
    public void listsTheSavedReports() {
        // 3723000 ms is 1 h 2 min 3 s, shown as 01:02:03. 3723 s over 20% gives 186.15 s per
        // percent.
        DrainReport.saveReport(app(), "2026/12/01 10:00:00", 3723000, 20f);
        ListView list = open();
        View row = list.getChildAt(0);
        // Reports are numbered from 0 in save order.
        assertEquals("Report #0", text(row, R.id.tId));
        assertEquals("On 2026/12/01 10:00:00", text(row, R.id.tDate));
        assertEquals("Drained 20.0% in 01:02:03", text(row, R.id.tStats));
        assertEquals("186.15 sec", text(row, R.id.tDrainRate2));

        list.performItemClick(row, 0, 0);
        assertEquals("Long press to delete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressesDeleteTheChosenReports() {
        for (int i = 0; i < 4; i++) DrainReport.saveReport(app(), "2026/12/0" + (i + 1), 60000, 1f);
        ListView list = open();
        // Pressing the same position twice: the first press removes #1, then #2 moves up to
        // position 1 and the second press removes it, leaving #0 and #3.
        longPress(list, 1);
        longPress(list, 1);
        assertEquals("Report was deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getCount());

        // Reopening reads the store again, so this proves the deletion was saved, not only dropped
        // from the adapter.
        list = open();
        assertEquals(2, list.getCount());
        assertEquals("Report #0", text(list.getChildAt(0), R.id.tId));
        assertEquals("Report #3", text(list.getChildAt(1), R.id.tId));
    }

    @Test
    public void noReportsSaysSo() {
        open();
        assertEquals("You have no drain reports yet", ShadowToast.getTextOfLatestToast());
    }

    private static ListView open() {
        ListView list = Robolectric.buildActivity(HistoryActivity.class).setup().get().findViewById(R.id.listView);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static void longPress(ListView list, int position) {
        View row = list.getChildAt(position);
        // Calls the listener directly, passing the position as the id as well.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static AppState app() {
        return (AppState) RuntimeEnvironment.getApplication();
    }
}
