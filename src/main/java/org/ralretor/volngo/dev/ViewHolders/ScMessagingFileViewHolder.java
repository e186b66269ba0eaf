/*
 * Holds the views of one file entry in a FlexibleAdapter list: a thumbnail, an icon, a title and a
 * subhead. Unlike the message holders, it extends FlexibleViewHolder directly and binds its fields
 * through ButterKnife.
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

public class ScMessagingFileViewHolder extends FlexibleViewHolder {

    @BindView(R.id.messaging_file_thumbnail) public ImageView thumbnailImageView;
    @BindView(R.id.messaging_file_icon) public ImageView iconImageView;
    @BindView(R.id.messaging_file_title) public TextView titleTextView;
    @BindView(R.id.messaging_file_subhead) public TextView subheadTextView;

    public ScMessagingFileViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        ButterKnife.bind(this, view);
    }
}
