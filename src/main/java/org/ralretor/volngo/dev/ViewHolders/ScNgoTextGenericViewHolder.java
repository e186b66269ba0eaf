/*
 * Caches a title view and a content view for a generic text section. Both are found in the
 * constructor, so the binder only sets text on the stored references.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.ralretor.volngo.dev.R;

public class ScNgoTextGenericViewHolder extends FlexibleViewHolder {

    public TextView titleTextView;
    public TextView contentTextView;

    public ScNgoTextGenericViewHolder(View itemView, FlexibleAdapter adapter) {
        super(itemView, adapter);
        titleTextView = itemView.findViewById(R.id.ngo_text_generic_title);
        contentTextView = itemView.findViewById(R.id.ngo_text_generic_content);
    }
}
