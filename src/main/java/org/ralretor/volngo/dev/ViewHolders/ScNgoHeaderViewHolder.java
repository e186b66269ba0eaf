/*
 * Keeps the single title view of a header row, looked up once in the constructor so binding only
 * has to set its text.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.ralretor.volngo.dev.R;

public class ScNgoHeaderViewHolder extends FlexibleViewHolder {

    public TextView titleTextView;

    public ScNgoHeaderViewHolder(View itemView, FlexibleAdapter adapter) {
        super(itemView, adapter);
        titleTextView = itemView.findViewById(R.id.widget_ngo_header_item_title);
    }

}
