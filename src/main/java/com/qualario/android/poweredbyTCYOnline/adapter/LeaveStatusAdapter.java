/*
 * Turns a list of leave records into RecyclerView rows. onCreateViewHolder inflates a
 * leave_status_row, and its Holder finds the five text views once per row view. onBindViewHolder
 * fills them from the record at the position and colours the status text by its numeric value. The
 * adapter reads the caller's list directly, so rows follow that list, and a change to it shows
 * only after the caller notifies the adapter.
 */
package com.qualario.android.poweredbyTCYOnline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualario.android.poweredbyTCYOnline.R;
import com.qualario.android.poweredbyTCYOnline.models.LeaveStatusBean;

import java.util.List;

public class LeaveStatusAdapter extends RecyclerView.Adapter<LeaveStatusAdapter.Holder> {

    private final Context context;
    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder both read it.
     */
    private final List<LeaveStatusBean> list;

    public LeaveStatusAdapter(Context context, List<LeaveStatusBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.leave_status_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LeaveStatusBean leave = list.get(position);
        holder.month.setText(leave.getMonthName());
        // Shown as one range: the from date, a spaced en dash, then the to date.
        holder.dates.setText(leave.getFromdate() + " – " + leave.getTodate());
        holder.batch.setText(leave.getBatch_name());
        holder.reason.setText(leave.getReason());
        holder.status.setText(leave.getStatus());
        // A value of 1 gives the approved colour and 2 the rejected colour; any other value, 0 or
        // an unexpected 5 alike, gives the pending colour.
        int colour = leave.getStatusVal() == 1 ? R.color.leave_approved
                : leave.getStatusVal() == 2 ? R.color.leave_rejected : R.color.leave_pending;
        holder.status.setTextColor(ContextCompat.getColor(context, colour));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView month, dates, batch, reason, status;

        Holder(View row) {
            super(row);
            month = row.findViewById(R.id.leave_month);
            dates = row.findViewById(R.id.leave_dates);
            batch = row.findViewById(R.id.leave_batch);
            reason = row.findViewById(R.id.leave_reason);
            status = row.findViewById(R.id.leave_status);
        }
    }
}
