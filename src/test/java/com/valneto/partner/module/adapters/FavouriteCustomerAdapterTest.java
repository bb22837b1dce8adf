/*
 * Exercises the adapter directly with a plain ListView and no hosting screen. The adapter keeps
 * reading the list it was given, so a customer added after construction appears once
 * notifyDataSetChanged is called.
 */
package com.valneto.partner.module.adapters;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.valneto.partner.R;
import com.valneto.partner.models.FavouriteCustomer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavouriteCustomerAdapterTest {

    /** No screen hosts it: a list given the adapter shows each customer, and later changes. */
    @Test
    public void rowsShowTheCallersListAsItChanges() {
        // A copy into an ArrayList is needed because Arrays.asList is fixed-size and the add below
        // would throw.
        ArrayList<FavouriteCustomer> customers = new ArrayList<>(Arrays.asList(
                new FavouriteCustomer("Neha Sharma", "file:///neha.png")));
        FavouriteCustomerAdapter adapter = new FavouriteCustomerAdapter(RuntimeEnvironment.getApplication(), customers);
        // The ListView serves as the parent passed to getView below.
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        list.setAdapter(adapter);
        customers.add(new FavouriteCustomer("Arjun Mehta", "file:///arjun.png"));
        adapter.notifyDataSetChanged();

        assertEquals(2, adapter.getCount());
        // With a null convertView, getView inflates a fresh row; position 1 is the customer added
        // after the adapter was built.
        assertEquals("Arjun Mehta", ((TextView) adapter.getView(1, null, list).findViewById(R.id.driverNameTv)).getText().toString());
    }
}
