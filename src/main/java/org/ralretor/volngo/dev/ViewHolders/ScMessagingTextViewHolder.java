/*
 * Adds a text body and a link preview block to the common message views. The preview is made of a
 * container, an image, a title and a description. All five views come from findViewById, so any id
 * missing from the layout leaves that field null.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import org.ralretor.volngo.dev.R;

public class ScMessagingTextViewHolder extends ScMessagingMessageViewHolder {

    public TextView bodyTextView;
    public LinearLayout urlContainerLinearLayout;
    public RoundedImageView urlImageImageView;
    public TextView urlTitleTextView;
    public TextView urlDescTextView;


    public ScMessagingTextViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);

        bodyTextView = (TextView) view.findViewById(R.id.messaging_text_body);
        urlContainerLinearLayout = (LinearLayout) view.findViewById(R.id.messaging_text_url_container);
        urlImageImageView = (RoundedImageView) view.findViewById(R.id.messaging_text_url_image);
        urlTitleTextView = (TextView) view.findViewById(R.id.messaging_text_url_title);
        urlDescTextView = (TextView) view.findViewById(R.id.messaging_text_url_desc);
    }
}
