/*
 * Holds a title row with a single text view. ButterKnife assigns it in the constructor from the
 * layout id widget_item_title.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.ralretor.volngo.dev.R;

public class ScTitleViewHolder extends FlexibleViewHolder {

    @BindView(R.id.widget_item_title)
    public TextView titleTextView;

    public ScTitleViewHolder(View itemView, FlexibleAdapter adapter) {
        super(itemView, adapter);
        ButterKnife.bind(this, itemView);
    }

}
