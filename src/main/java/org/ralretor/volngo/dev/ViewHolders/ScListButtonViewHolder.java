package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.ralretor.volngo.dev.R;

/**
 * List row with a tappable title and a break view, both filled by ButterKnife once the
 * FlexibleViewHolder constructor has run.
 */
public class ScListButtonViewHolder extends FlexibleViewHolder {
    @BindView(R.id.list_button_title)
    public TextView titleTextView;

    @BindView(R.id.list_button_break)
    public View breakView;

    public ScListButtonViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        ButterKnife.bind(this, view);
    }
}
