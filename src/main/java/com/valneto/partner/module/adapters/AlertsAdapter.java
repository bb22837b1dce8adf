/*
 * Binds a list of Alerts to list_item_alerts rows, choosing the subject text and icon from each
 * alert's flag and filling in its message and creation time. Row taps are passed by position to
 * the static AlertsFragment.viewAlertInterface, so the fragment must set that callback before taps
 * do anything. The adapter holds the caller's list itself, so later changes to it only show after
 * a notify call.
 */
package com.valneto.partner.module.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneto.partner.R;
import com.valneto.partner.contants.Data;
import com.valneto.partner.models.Alerts;
import com.valneto.partner.module.fragments.AlertsFragment;
import com.valneto.partner.utils.Log;

import java.util.ArrayList;

public class AlertsAdapter extends RecyclerView.Adapter<AlertsAdapter.ItemViewHolder> {

    private Context mContext;
    private ArrayList<Alerts> mAlertsArrayList;

    public AlertsAdapter(Context mContext, ArrayList<Alerts> mAlertsArrayList) {
        this.mContext = mContext;
        this.mAlertsArrayList = mAlertsArrayList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_alerts, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {

        // The listener reads getAdapterPosition at tap time rather than the bound position, so the
        // index it sends stays correct if rows shift after binding.
        holder.mMainRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AlertsFragment.viewAlertInterface != null) {
                    AlertsFragment.viewAlertInterface.viewAlert(holder.getAdapterPosition());
                }
            }
        });

        // Flags 0 and 1 both show the alert's own subject with the schedule icon. Flag 2 shows a
        // fixed subject with the favourite icon and clears the circle text. Any other flag value
        // sets neither subject nor icon, leaving both as they already were in the holder.
        switch (mAlertsArrayList.get(position).getFlag()){
            case 0:
                holder.mTvSubject.setText(mAlertsArrayList.get(position).getSubject());
                holder.mCircleTv.setBackgroundResource(R.drawable.ic_schedule_notif);
                break;
            case 1:
                holder.mTvSubject.setText(mAlertsArrayList.get(position).getSubject());
                holder.mCircleTv.setBackgroundResource(R.drawable.ic_schedule_notif);
                break;
            case 2:
                holder.mTvSubject.setText("VeloFave© Add Request");
                holder.mCircleTv.setBackgroundResource(R.drawable.ic_fav_driver_notif);
                holder.mCircleTv.setText("");
                break;

        }

        holder.mTvSubject.setTypeface(Data.getFontMedium(mContext));
        holder.mMessageTv.setText(mAlertsArrayList.get(position).getMessage());

        Log.e("TimeTv",mAlertsArrayList.get(position).getCreatedAt());
        // The created-at string is shown exactly as received, with no date parsing.
        holder.mTimeTv.setText(mAlertsArrayList.get(position).getCreatedAt());

    }

    @Override
    public int getItemCount() {
        return mAlertsArrayList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView mTvSubject,mCircleTv,mMessageTv,mTimeTv;
        RelativeLayout mMainRl;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTvSubject = (TextView) itemView.findViewById(R.id.tvSubject);
            mCircleTv = (TextView) itemView.findViewById(R.id.circleTv);
            mMessageTv = (TextView) itemView.findViewById(R.id.messageTv);
            mTimeTv = (TextView) itemView.findViewById(R.id.timeTv);
            mMainRl = (RelativeLayout) itemView.findViewById(R.id.mainRl);
        }
    }
}
