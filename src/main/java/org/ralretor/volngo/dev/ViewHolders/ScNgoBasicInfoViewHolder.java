/*
 * Caches the views of a basic-information section: a service-areas label and value, a general
 * table, and two titled contact tables, one plain and one for the parent contact. The constructor
 * finds every view once and leaves it empty. Text and table rows are filled in by the code that
 * binds this holder.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.ralretor.volngo.dev.R;

public class ScNgoBasicInfoViewHolder extends FlexibleViewHolder {

    public TextView keyServiceAreasTextView;
    public TextView serviceAreasTextView;
    public TableLayout table;
    public TextView contactTitleTextView;
    public TableLayout contactTable;
    public TextView parentContactTitleTextView;
    public TableLayout parentContactTable;


    /**
     * findViewById returns null when the inflated layout lacks an id, so any field here is null
     * for a layout that omits that view.
     */
    public ScNgoBasicInfoViewHolder(View itemView, FlexibleAdapter adapter) {
        super(itemView, adapter);
        keyServiceAreasTextView = itemView.findViewById(R.id.ngo_basic_info_service_areas_key);
        serviceAreasTextView = itemView.findViewById(R.id.ngo_basic_info_service_areas);
        table = itemView.findViewById(R.id.ngo_basic_info_table);
        contactTitleTextView = itemView.findViewById(R.id.ngo_basic_info_contact_title);
        contactTable = itemView.findViewById(R.id.ngo_basic_info_contact_table);
        parentContactTitleTextView = itemView.findViewById(R.id.ngo_basic_info_parent_contact_title);
        parentContactTable = itemView.findViewById(R.id.ngo_basic_info_parent_contact_table);
    }


}
