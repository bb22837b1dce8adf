/*
 * Lists past trips as rows showing pickup time, car type and the driver's total for each trip. A
 * row tap reports the holder's current adapter position to
 * TripsActivity.goToTripsInterface.tripDetails when that static interface is set. Binding reads
 * the caller's list directly and formats the time through utcToLocal.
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
import com.valneto.partner.models.Trips;
import com.valneto.partner.module.activities.TripsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TripsAdapter extends RecyclerView.Adapter<TripsAdapter.ItemViewHolder> {

    private ArrayList<Trips> mTripsArrayList;
    private Context mContext;

    public TripsAdapter(Context context, ArrayList<Trips> tripsArrayList) {
        this.mContext = context;
        this.mTripsArrayList = tripsArrayList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_all_trips, viewGroup, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        // Replaced on every bind. A tap reads the position at that moment, which may be -1 if the
        // row is gone.
        holder.mMainRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (TripsActivity.goToTripsInterface != null)
                    TripsActivity.goToTripsInterface.tripDetails(holder.getAdapterPosition());
            }
        });


        holder.mCarTypeTv.setText(mTripsArrayList.get(position).getCarType());
        // Driver pay, tip and toll are summed before display, e.g. 12.5 + 2.0 + 1.25 = 15.75.
        double fare = mTripsArrayList.get(position).getPaytoDriver() + mTripsArrayList.get(position).getTipPaid() + mTripsArrayList.get(position).getTollAmount();
        // Locale.US forces a dot decimal separator and two places, so 15.75 shows as "$ 15.75" on
        // any device locale.
        holder.mFareTv.setText("$ " + String.format(Locale.US, "%.2f", fare));
        holder.mTimeTv.setText(utcToLocal(mTripsArrayList.get(position).getPickupTime()));

        holder.mTimeTv.setTypeface(Data.getFontMedium(mContext));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return mTripsArrayList.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView mTimeTv, mCarTypeTv, mFareTv;
        RelativeLayout mMainRl;

        public ItemViewHolder(View itemView) {
            super(itemView);

            mTimeTv = (TextView) itemView.findViewById(R.id.timeTv);
            mCarTypeTv = (TextView) itemView.findViewById(R.id.carTypeTv);
            mFareTv = (TextView) itemView.findViewById(R.id.fareTv);
            mMainRl = (RelativeLayout) itemView.findViewById(R.id.mainRl);

        }
    }

    /**
     * Reads a UTC timestamp and formats it in the device's default zone. For example,
     * 2021-03-05T14:30:00.000Z on a UTC+5:30 device gives "05/03/2021, 08:00 PM". On a parse
     * failure, or a null input (which makes parse throw), it returns the input unchanged.
     */
    public String utcToLocal(String utcTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat localFormat = new SimpleDateFormat("dd/MM/yyyy',' hh:mm aa");

        // The quoted 'Z' is matched as a plain letter, so the UTC zone must be set here. Without
        // it, the text would be read as local time.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = sdf.parse(utcTime);
            return localFormat.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return utcTime;
    }
}
