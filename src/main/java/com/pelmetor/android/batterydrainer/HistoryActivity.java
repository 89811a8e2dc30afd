/*
 * Lists the saved drain reports loaded through AppState and deletes one when the user long-presses
 * its row. The handler edits the same list object that backs the adapter, removes the stored
 * report by id, then notifies the adapter so the row disappears. A plain tap only shows a hint to
 * long press.
 */
package com.pelmetor.android.batterydrainer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelmetor.android.batterydrainer.ui.DrainReport;
import com.pelmetor.android.batterydrainer.ui.DrainReportAdapter;
import com.pelmetor.android.batterydrainer.utils.AppState;

import java.util.List;

public class HistoryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        ListView listView = (ListView)findViewById(R.id.listView);
        final List drainReports = ((AppState)getApplicationContext()).loadAllReports(this);
        final DrainReportAdapter adapter = new DrainReportAdapter(this,R.layout.card_item_drainreport,drainReports);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(HistoryActivity.this,"Long press to delete",Toast.LENGTH_SHORT).show();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DrainReportAdapter.DrainReportItemHolder itemHolder = (DrainReportAdapter.DrainReportItemHolder) view.getTag();
                // The id comes from the holder stored in the row view's tag, so stored deletion
                // targets the report that row displays.
                final int reportId = itemHolder.getReport().getId();
                // Removing by position is valid because the adapter reads this same list, so
                // list-view positions match list indexes.
                drainReports.remove(position);
                DrainReport.removeReport(((AppState)getApplicationContext()),reportId);
                adapter.notifyDataSetChanged();
                Toast.makeText(HistoryActivity.this, "Report was deleted", Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so the regular click and its hint toast
                // don't follow.
                return true;
            }
        });

        // An empty history still shows the list; the toast just explains why nothing appears.
        if(drainReports.size()==0){
            Toast.makeText(this, "You have no drain reports yet", Toast.LENGTH_SHORT).show();
        }
    }
}
