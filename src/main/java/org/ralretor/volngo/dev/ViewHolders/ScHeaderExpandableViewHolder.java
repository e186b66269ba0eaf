package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.ExpandableViewHolder;

import org.ralretor.volngo.dev.R;

/**
 * Header row for expandable groups in a FlexibleAdapter list, holding a title and an icon bound by
 * ButterKnife. It also lets callers outside the holder open or close the group.
 */
public class ScHeaderExpandableViewHolder extends ExpandableViewHolder {
    @BindView(R.id.header_expandable_title)
    public TextView titleTextView;

    @BindView(R.id.header_expandable_icon)
    public ImageView iconImageView;

    public ScHeaderExpandableViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        ButterKnife.bind(this, view);
    }

    /**
     * Wraps toggleExpansion so code outside this holder can open or close the header's group.
     */
    public void doExpansionToggle() {
        this.toggleExpansion();
    }
}
