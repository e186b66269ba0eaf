/*
 * Holds one project row: a title, a subheading and an action icon. ButterKnife assigns all three
 * annotated fields in the constructor through the matching generated binding class.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.ralretor.volngo.dev.R;

public class ScProjectViewHolder extends FlexibleViewHolder {

    @BindView(R.id.widget_project_title)
    public TextView titleTextView;

    @BindView(R.id.widget_project_subhead)
    public TextView subheadTextView;

    @BindView(R.id.widget_project_action)
    public ImageView actionImageView;

    public ScProjectViewHolder(View itemView, FlexibleAdapter adapter) {
        super(itemView, adapter);
        // A layout missing any of the three ids makes this call throw, so a partly bound holder is
        // never returned.
        ButterKnife.bind(this, itemView);
    }

}
