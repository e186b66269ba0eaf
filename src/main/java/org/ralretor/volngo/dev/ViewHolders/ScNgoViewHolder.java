/*
 * Holds one row of an NGO list and opens that NGO's profile when the row is tapped. ButterKnife
 * fills the annotated view fields in the constructor. The click listener reads the ScNgoModel
 * stored on the row, puts it in the ScDataHolder singleton under "DATA_NGO", and starts
 * ScNgoProfileActivity.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.flexbox.FlexboxLayout;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.ralretor.volngo.dev.Activities.ScNgoProfileActivity;
import org.ralretor.volngo.dev.Models.ScNgoModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataHolder;

public class ScNgoViewHolder extends FlexibleViewHolder {

    @BindView(R.id.ngo_logo)
    public ImageView ngoLogo;

    @BindView(R.id.ngo_name)
    public TextView ngoName;

    @BindView(R.id.ngo_fl)
    public FlexboxLayout ngoFlexbox;

    @BindView(R.id.ngo_se)
    public TextView ngoSETextView;

    @BindView(R.id.ngo_csr_approved)
    public TextView ngoCSRTextView;

    public ScNgoViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        // This must run before any bound field is read, because it assigns every @BindView field
        // in this class.
        ButterKnife.bind(this, view);

        //Any event here will happen for every item in the list.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model has to be set on the row with setTag(R.id.tag_ngo, ...) during
                // binding. If it is missing, the cast yields null and null is stored.
                ScNgoModel ngoModel = (ScNgoModel) v.getTag(R.id.tag_ngo);
                Context ctx = itemView.getContext();
                Log.v("ScNgoProfileActivity", "onClick: From ScNgosRecyclerViewAdapter");
                Intent intent = new Intent(ctx, ScNgoProfileActivity.class);
                // The model is handed over through the shared holder, not the Intent, so it is
                // stored before startActivity to be there when the profile screen reads it.
                ScDataHolder.getInstance().addData("DATA_NGO", ngoModel);
                ctx.startActivity(intent);
            }
        });

    }

}
