/*
 * Adds a single body text view, looked up under messaging_status_body, to the common message views
 * for status rows.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import org.ralretor.volngo.dev.R;

public class ScMessagingStatusViewHolder extends ScMessagingMessageViewHolder {

    public TextView bodyTextView;


    public ScMessagingStatusViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);

        bodyTextView = (TextView) view.findViewById(R.id.messaging_status_body);
    }
}
