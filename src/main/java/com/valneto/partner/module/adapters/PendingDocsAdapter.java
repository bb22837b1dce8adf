/*
 * Lists the documents still missing during pre-registration, one row each with the document's name
 * and its buttons. Tapping a row's add button starts PreRegImageUploadActivity from the
 * PreRegImageActivity that was passed in, with the document's id and name as extras. The
 * constructor accepts only that activity type, though it stores it as a plain Context.
 */
package com.valneto.partner.module.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valneto.partner.R;
import com.valneto.partner.interfaces.RecyclerViewClickListener;
import com.valneto.partner.models.PendingDocsModel;
import com.valneto.partner.module.activities.PreRegImageActivity;
import com.valneto.partner.module.activities.PreRegImageUploadActivity;

import java.util.ArrayList;

public class PendingDocsAdapter extends RecyclerView.Adapter<PendingDocsAdapter.CustomViewHolder> {
    ArrayList<PendingDocsModel> pendingDocArray;
    Context context;
    /**
     * Each adapter keeps its own listener, released with the screen that holds the adapter.
     */
    private RecyclerViewClickListener itemListener;
    private static final String TAG = "PendingDocsAdapter";

    public PendingDocsAdapter(PreRegImageActivity context,RecyclerViewClickListener itemListener, ArrayList<PendingDocsModel> pendingDocArray) {
        this.pendingDocArray = pendingDocArray;
        this.context = context;
        this.itemListener = itemListener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pending_docs_custom_layout, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        // The model is captured at bind time in a final local, so the click handler always uses
        // the item most recently bound to this holder.
        final PendingDocsModel pendingDocsModel = pendingDocArray.get(position);
        holder.doc_name.setText(pendingDocsModel.getDoc_name());
        holder.add_imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, PreRegImageUploadActivity.class);
                // These extras carry the chosen document, so the started screen receives its id
                // and name under the keys doc_id and doc_name.
                i.putExtra("doc_id",pendingDocsModel.getDoc_id());
                i.putExtra("doc_name",pendingDocsModel.getDoc_name());
                context.startActivity(i);

            }
        });

    }

    /**
     * Declared as an inner (non-static) class, so each holder keeps a reference to its enclosing
     * adapter.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView doc_name;
        private Button add_imageButton,upload_imageButton;

        public CustomViewHolder(View itemView) {
            super(itemView);
            doc_name = (TextView) itemView.findViewById(R.id.doc_name);
            add_imageButton = (Button) itemView.findViewById(R.id.add_imageButton);
            upload_imageButton = (Button) itemView.findViewById(R.id.upload_imageButton);

        }

    }



    @Override
    public int getItemCount() {
        // The count comes from the list passed in, which the adapter shares with its caller, so
        // changes to it need a notify call.
        return pendingDocArray.size();
    }
}
