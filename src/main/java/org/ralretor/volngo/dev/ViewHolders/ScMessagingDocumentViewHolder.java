/*
 * Extends the common message holder with the views of a document message: a name, a details line,
 * an action icon and the card that wraps them. The lookups use findViewById, so a missing id
 * leaves its field null rather than failing.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import org.ralretor.volngo.dev.R;

public class ScMessagingDocumentViewHolder extends ScMessagingMessageViewHolder {

    public TextView nameTextView;
    public TextView detailsTextView;
    public ImageView actionImageView;
    public CardView documentContainerCardView;


    public ScMessagingDocumentViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);

        nameTextView = (TextView) view.findViewById(R.id.messaging_document_name);
        detailsTextView = (TextView) view.findViewById(R.id.messaging_document_details);
        actionImageView = (ImageView) view.findViewById(R.id.messaging_document_action);
        documentContainerCardView = (CardView) view.findViewById(R.id.messaging_document_container);
    }
}
