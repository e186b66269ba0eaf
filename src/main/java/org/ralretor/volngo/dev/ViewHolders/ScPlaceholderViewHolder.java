/*
 * Holds the single text view of a placeholder row. It is found once in the constructor so binding
 * only has to set the message on it.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.ralretor.volngo.dev.R;

public class ScPlaceholderViewHolder extends FlexibleViewHolder {

    public TextView textTextView;

    public ScPlaceholderViewHolder(View itemView, FlexibleAdapter adapter) {
        super(itemView, adapter);
        textTextView = itemView.findViewById(R.id.widget_placeholder_item_text);
    }

}
