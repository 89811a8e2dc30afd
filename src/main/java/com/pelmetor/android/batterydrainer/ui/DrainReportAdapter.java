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

/**
 * ListView adapter that fills each row with one report's summary. The context must be an Activity,
 * because it is used for inflation.
 */
public class DrainReportAdapter extends ArrayAdapter<DrainReport> {

    private Context                  context;
    private List<DrainReport> drawerItemList;
    private int                      layoutResID;

    public DrainReportAdapter(Context context, int layoutResourceID,
                              List<DrainReport> listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DrainReportItemHolder drawerHolder;
        View view = convertView;

        // A new row is inflated only when no recycled view is passed. Otherwise the holder stored
        // in its tag is reused.
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            drawerHolder = new DrainReportItemHolder();

            view = inflater.inflate(layoutResID, parent, false);
            drawerHolder.iIcon = (ImageView) view.findViewById(R.id.iIcon);
            drawerHolder.tStats = (TextView) view.findViewById(R.id.tStats);
            drawerHolder.tDate = (TextView) view.findViewById(R.id.tDate);
            drawerHolder.tId = (TextView) view.findViewById(R.id.tId);
            drawerHolder.tDrainRate = (TextView) view.findViewById(R.id.tDrainRate);
            drawerHolder.tDrainRate2 = (TextView) view.findViewById(R.id.tDrainRate2);

            view.setTag(drawerHolder);

        } else {
            drawerHolder = (DrainReportItemHolder) view.getTag();

        }

        // Texts are rebound on every call, since a recycled view still shows its previous row.
        DrainReport dItem = this.drawerItemList.get(position);
        drawerHolder.tStats.setText("Drained " + dItem.getDrainedPercentage() + "% in " + TimeUtils.getTimeAsHHMMSS(dItem.getDurationMS()));
        drawerHolder.tDate.setText("On " + dItem.getDate());
        drawerHolder.tId.setText("Report #" + dItem.getId());
        // Formats with two decimals in the default locale, so 30.0 shows as 30.00, or 30,00 in
        // some locales.
        drawerHolder.tDrainRate2.setText(String.format("%.2f", dItem.getDrainRate()) + " sec");
        // Rebound here each time, so getReport always returns the report this row shows.
        drawerHolder.report = dItem;

        return view;
    }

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
