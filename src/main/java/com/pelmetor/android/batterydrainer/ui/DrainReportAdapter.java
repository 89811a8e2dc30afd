/*
 * Binds a list of DrainReport objects into rows of an AdapterView, inflating the layout given to
 * the constructor. getView reuses a recycled row when one is passed in; otherwise it inflates a
 * new row, looks up its child views once and caches them in a DrainReportItemHolder set as the
 * view's tag. Each call then fills the texts from the report at that position and records the
 * report on the holder, so code holding the row can reach it through getTag and getReport.
 */
package com.pelmetor.android.batterydrainer.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetor.android.batterydrainer.R;
import com.pelmetor.android.batterydrainer.utils.TimeUtils;

import java.util.List;

public class DrainReportAdapter extends ArrayAdapter<DrainReport> {

    private Context                  context;
    /**
     * The same list handed to ArrayAdapter; rows read their report from it by position.
     */
    private List<DrainReport> reportList;
    private int                      layoutResID;

    public DrainReportAdapter(Context context, int layoutResourceID,
                              List<DrainReport> listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.reportList = listItems;
        this.layoutResID = layoutResourceID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DrainReportItemHolder itemHolder;
        View view = convertView;

        if (view == null) {
            // The context must be an Activity here, or this cast fails.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            itemHolder = new DrainReportItemHolder();

            view = inflater.inflate(layoutResID, parent, false);
            itemHolder.iIcon = (ImageView) view.findViewById(R.id.iIcon);
            itemHolder.tStats = (TextView) view.findViewById(R.id.tStats);
            itemHolder.tDate = (TextView) view.findViewById(R.id.tDate);
            itemHolder.tId = (TextView) view.findViewById(R.id.tId);
            itemHolder.tDrainRate = (TextView) view.findViewById(R.id.tDrainRate);
            itemHolder.tDrainRate2 = (TextView) view.findViewById(R.id.tDrainRate2);

            view.setTag(itemHolder);

        } else {
            // The tag was set when this row was first inflated, so the view lookups are skipped on
            // reuse.
            itemHolder = (DrainReportItemHolder) view.getTag();

        }

        DrainReport dItem = this.reportList.get(position);
        // The drained percent is shown as the raw float and the duration through
        // TimeUtils.getTimeAsHHMMSS.
        itemHolder.tStats.setText("Drained " + dItem.getDrainedPercentage() + "% in " + TimeUtils.getTimeAsHHMMSS(dItem.getDurationMS()));
        itemHolder.tDate.setText("On " + dItem.getDate());
        itemHolder.tId.setText("Report #" + dItem.getId());
        // Formatted to two decimals in the default locale, so a rate of 120 shows as 120.00 sec.
        itemHolder.tDrainRate2.setText(String.format("%.2f", dItem.getDrainRate()) + " sec");
        // Rebound here each time, so getReport always returns the report this row shows.
        itemHolder.report = dItem;

        return view;
    }

    /**
     * Caches one row's child views and its bound report; being public and static lets outside code
     * cast a row's tag to it.
     */
    public static class DrainReportItemHolder {
        ImageView iIcon;
        TextView  tStats;
        TextView  tDate;
        TextView  tId;
        TextView  tDrainRate;
        TextView  tDrainRate2;
        DrainReport report;

        public DrainReport getReport() {
            return report;
        }
    }

}
