/*
 * Shows HelpSection entries as rows; each label is resolved through the context's Resources and
 * set in the medium font from Data. A tap passes the row's current position to the static
 * HelpActivity.helpInterface, so the activity must register that callback; while it is null, taps
 * are ignored. Positions index the list given to the constructor, so the callback can look items
 * up in that same list.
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
import com.valneto.partner.models.HelpSection;
import com.valneto.partner.module.activities.HelpActivity;

import java.util.ArrayList;

public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.ItemViewHolder> {

    /**
     * The constructor argument replaces this initial empty list.
     */
    ArrayList<HelpSection> mHelpSections = new ArrayList<>();

    Context mContext;

    public HelpAdapter(ArrayList<HelpSection> mHelpSections, Context mContext) {
        this.mHelpSections = mHelpSections;
        this.mContext = mContext;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_help, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        holder.mName.setText(mHelpSections.get(position).getName(mContext.getResources()));
        holder.mName.setTypeface(Data.getFontMedium(mContext));

        holder.mMainRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HelpActivity.helpInterface != null) {
                    // getAdapterPosition is read when the row is tapped, so the index reflects the
                    // row's place at that moment.
                    HelpActivity.helpInterface.onHelpClicked(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mHelpSections.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView mName;
        RelativeLayout mMainRl;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.name);
            mMainRl = (RelativeLayout) itemView.findViewById(R.id.relative);
        }
    }
}
