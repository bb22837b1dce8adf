/*
 * A BaseAdapter for list views that shows favourite customers, each row holding a name and an
 * image loaded by Picasso. getView inflates list_item_favourite_customer again on every call
 * without reusing convertView. It then fills a new Holder, which is not attached to the row.
 */
package com.valneto.partner.module.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valneto.partner.R;
import com.valneto.partner.models.FavouriteCustomer;
import com.valneto.partner.utils.imgloader.CircleTransform;

import java.util.ArrayList;

public class FavouriteCustomerAdapter extends BaseAdapter {
    LayoutInflater mInflater;
    class Holder {
        TextView nameTv;
        ImageView image;
        Button removeButton;
    }

    /**
     * The constructor replaces this initial list with the caller's list, so adapter and caller
     * share one list.
     */
    public ArrayList<FavouriteCustomer> FavouriteCustomersList = new ArrayList<FavouriteCustomer>();
    private Context context;

    public FavouriteCustomerAdapter(Context context,ArrayList<FavouriteCustomer> favouriteCustomers) {
        this.context = context;
        FavouriteCustomersList = favouriteCustomers;

    }

    @Override
    public int getCount() {
        return FavouriteCustomersList.size();
    }

    @Override
    public Object getItem(int position) {
        return FavouriteCustomersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so an item's id changes if the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = mInflater.inflate(R.layout.list_item_favourite_customer, null);

        final Holder holder = new Holder();

        holder.nameTv = (TextView) rowView.findViewById(R.id.driverNameTv);
        holder.image = (ImageView) rowView.findViewById(R.id.driverImageView);

        holder.nameTv.setText(FavouriteCustomersList.get(position).getName());

        // skipMemoryCache makes Picasso load the image again rather than take it from its memory
        // cache. The result passes through CircleTransform before it is set on the row's image
        // view.
        Picasso.with(context)
                .load(FavouriteCustomersList.get(position).getImage())
                .skipMemoryCache()
                .transform(new CircleTransform())
                .into(holder.image);

        return rowView;
    }

}
