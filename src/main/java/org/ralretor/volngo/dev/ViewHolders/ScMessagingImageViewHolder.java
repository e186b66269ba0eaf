/*
 * Adds a rounded attachment image and a progress bar to the common message views, for image
 * messages. Both come from findViewById, so either is null if the layout lacks its id.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.ProgressBar;

import com.makeramen.roundedimageview.RoundedImageView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import org.ralretor.volngo.dev.R;

public class ScMessagingImageViewHolder extends ScMessagingMessageViewHolder {

    public RoundedImageView attachmentImageView;
    public ProgressBar progressBar;


    public ScMessagingImageViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);

        attachmentImageView = (RoundedImageView) view.findViewById(R.id.messaging_image_attachment);
        progressBar = (ProgressBar) view.findViewById(R.id.messaging_image_progress);
    }
}
