package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.ralretor.volngo.dev.R;

/**
 * Plain header row with a title and a divider, bound by ButterKnife after the FlexibleViewHolder
 * constructor runs.
 */
public class ScHeaderViewHolder extends FlexibleViewHolder {
    @BindView(R.id.widget_header_item_title)
    public TextView titleTextView;

    @BindView(R.id.widget_header_item_divider)
    public View dividerView;

    public ScHeaderViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        ButterKnife.bind(this, view);
    }
}
