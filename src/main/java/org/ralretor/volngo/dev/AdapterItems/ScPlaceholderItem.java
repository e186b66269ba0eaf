/*
 * Displays one fixed line of text, such as an empty-state message, as a list row; the text given
 * at construction is written to the holder's text view on every bind.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ViewHolders.ScPlaceholderViewHolder;

public class ScPlaceholderItem extends AbstractFlexibleItem<FlexibleViewHolder> {

    private String text;

    public ScPlaceholderItem(String text) {
        this.text = text;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_placeholder_item;
    }

    @Override
    public ScPlaceholderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ScPlaceholderViewHolder(view, adapter);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, FlexibleViewHolder holder, int position, List payloads) {
        // Other holder types are ignored, and the text is set as given with no visibility
        // handling, unlike the other items that hide empty views.
        if (!(holder instanceof ScPlaceholderViewHolder)) return;

        ScPlaceholderViewHolder viewHolder = (ScPlaceholderViewHolder) holder;
        viewHolder.textTextView.setText(text);
    }

    @Override
    public boolean equals(Object inObject) {
        return this == inObject;
    }
}
