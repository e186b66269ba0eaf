/*
 * Holds the views of one video message row. After the base messaging holder is built, the
 * constructor looks up the attachment thumbnail, a progress bar and an action icon in the row
 * layout, and exposes them as public fields for whatever code binds the row.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.makeramen.roundedimageview.RoundedImageView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import org.ralretor.volngo.dev.R;

public class ScMessagingVideoViewHolder extends ScMessagingMessageViewHolder{

    public RoundedImageView attachmentImageView;
    public ImageView actionImageView;
    public ProgressBar progressBar;

    public ScMessagingVideoViewHolder(View itemView, FlexibleAdapter adapter) {
        super(itemView, adapter);
        attachmentImageView = itemView.findViewById(R.id.messaging_video_attachment);
        progressBar = itemView.findViewById(R.id.messaging_video_progress);
        actionImageView= itemView.findViewById(R.id.messaging_video_action);
    }
}
