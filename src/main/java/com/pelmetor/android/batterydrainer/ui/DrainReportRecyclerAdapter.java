/*
 * Binds DrainReport objects into RecyclerView rows. onCreateViewHolder inflates the layout and
 * looks up the child views once per holder, onBindViewHolder fills them from the report at a
 * position, and getItemCount gives the list size. Each bound holder keeps its report, so code that
 * has the holder can get the report back. Tapping a row only shows a hint toast.
 */
package com.pelmetor.android.batterydrainer.ui;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetor.android.batterydrainer.R;
import com.pelmetor.android.batterydrainer.utils.TimeUtils;

import java.util.List;

public class DrainReportRecyclerAdapter extends RecyclerView.Adapter<DrainReportRecyclerAdapter.DrainReportItemHolder>{

    private Context context;
    /**
     * Held by reference and not copied; changes to the list reach the screen only after the
     * adapter is notified.
     */
    private List<DrainReport> reportList;
    private int layoutResID;

    public DrainReportRecyclerAdapter(Context context, int layoutResourceID, List<DrainReport> listItems) {
        this.context = context;
        this.reportList = listItems;
        this.layoutResID = layoutResourceID;
    }

    /**
     * Holds one row's looked-up views and the report last bound to it.
     */
    public static class DrainReportItemHolder extends RecyclerView.ViewHolder{
        ImageView iIcon;
        TextView  tStats;
        TextView  tDate;
        TextView  tId;
        TextView  tDrainRate;
        DrainReport report;

        public DrainReportItemHolder(View v){
            super(v);
        }

        public DrainReport getReport() {
            return report;
        }
    }

    @Override
    @NonNull
    public DrainReportItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context must be an Activity for this cast to succeed.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View view = inflater.inflate(layoutResID, parent, false);

        DrainReportItemHolder drainReportItemHolder = new DrainReportItemHolder(view);
        drainReportItemHolder.iIcon = (ImageView) view.findViewById(R.id.iIcon);
        drainReportItemHolder.tStats = (TextView) view.findViewById(R.id.tStats);
        drainReportItemHolder.tDate = (TextView) view.findViewById(R.id.tDate);
        drainReportItemHolder.tId = (TextView) view.findViewById(R.id.tId);
        drainReportItemHolder.tDrainRate = (TextView) view.findViewById(R.id.tDrainRate);
        return drainReportItemHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull DrainReportItemHolder holder, int position) {
        DrainReport dItem = this.reportList.get(position);
        holder.tStats.setText("Drained " + dItem.getDrainedPercentage() + "% in " + TimeUtils.getTimeAsHHMMSS(dItem.getDurationMS()));
        holder.tDate.setText("On " + dItem.getDate());
        holder.tId.setText("Report #" + dItem.getId());
        // A rate of 120 gives Drain speed:\n1% in 120.00 sec, and the line break splits it over
        // two lines.
        holder.tDrainRate.setText("Drain speed:\n1% in " + String.format("%.2f", dItem.getDrainRate()) + " sec");
        // Set again on every bind, because a holder is reused for other positions.
        holder.report = dItem;

        // Each bind replaces the previous listener with a new one; a click only shows the toast.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "Swipe right to delete", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Positions passed to onBindViewHolder run from 0 to this size minus one.
        return reportList.size();
    }
}
