/*
 * Keeps the banner image and contact table of a related-organizations row, both found once in the
 * constructor. The table is handed back empty and is filled when the row is bound.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.ralretor.volngo.dev.R;

public class ScNgoRelatedOrganizationsViewHolder extends FlexibleViewHolder {

    public ImageView bannerImageView;
    public TableLayout contactTable;

    public ScNgoRelatedOrganizationsViewHolder(View itemView, FlexibleAdapter adapter) {
        super(itemView, adapter);
        // Both lookups return null if the layout given to this holder lacks the id.
        bannerImageView = itemView.findViewById(R.id.ngo_related_organizations_banner);
        contactTable = itemView.findViewById(R.id.ngo_related_organizations_contact_table);
    }


}
