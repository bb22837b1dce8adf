/*
 * Lists documents by name together with their expiry date. utcToLocal turns that date from a UTC
 * timestamp string into a weekday and day/month/year in the device's time zone. Each bind reads
 * its item from the list passed to the constructor, which the adapter shares with its caller.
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
import com.valneto.partner.models.Documents;
import com.valneto.partner.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.ItemViewHolder> {

    private Context mContext;
    private ArrayList<Documents> mDocumentsArrayList;

    public DocumentsAdapter(Context mContext, ArrayList<Documents> mDocumentsArrayList) {
        this.mContext = mContext;
        this.mDocumentsArrayList = mDocumentsArrayList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_items_documents, parent, false);
        Log.e("TAGADAPTER","TAGADAPTER");
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {

        holder.tlcHeadingText.setText(mDocumentsArrayList.get(position).getDocumentName());
        // An expiry string that cannot be parsed is shown as it is, because utcToLocal falls back
        // to its input.
        holder.licenseExpiryText.setText(utcToLocal(mDocumentsArrayList.get(position).getExpiryDate()));
    }

    @Override
    public int getItemCount() {
        return mDocumentsArrayList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tlcHeadingText, licenseExpiryText;
        RelativeLayout relDocumentsAdapter;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tlcHeadingText = (TextView) itemView.findViewById(R.id.tlcHeadingText);
            licenseExpiryText = (TextView) itemView.findViewById(R.id.licenseExpiryText);
            relDocumentsAdapter = (RelativeLayout) itemView.findViewById(R.id.relDocumentsAdapter);

        }
    }


    /**
     * The input must match the pattern exactly, including the literal Z, and is read as UTC. The
     * output formatter keeps the default time zone, so the shown day can shift: a value at
     * 23:30:00.000Z on a device two hours ahead of UTC shows the next day's weekday and date. Any
     * parse exception is caught and the input is returned unchanged.
     */
    public String utcToLocal(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat outputFmt = new SimpleDateFormat("EEEE', 'dd/MM/yyyy");

        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String returnVal = "";
        try {
            returnVal = outputFmt.format(sdf.parse(dateStr));
        } catch (Exception ex) {
            ex.printStackTrace();
            returnVal = dateStr;
        }
        return returnVal;
    }
}
