/*
 * Single callback that receives the position of a clicked list row.
 */
package com.valneto.partner.interfaces;

public interface RecyclerViewClickListener {
    void recyclerViewListClicked(int position);
}
