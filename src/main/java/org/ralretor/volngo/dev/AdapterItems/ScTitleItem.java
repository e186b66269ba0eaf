/*
 * Shows a fixed title string as a plain row in a FlexibleAdapter list, using the title layout and
 * binding only its text.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ViewHolders.ScTitleViewHolder;

/**
 * Equality is identity, so two title rows with the same text are still separate items.
 */
public class ScTitleItem extends AbstractFlexibleItem<ScTitleViewHolder> {

    private String title;

    public ScTitleItem(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_title_item;
    }

    @Override
    public ScTitleViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ScTitleViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ScTitleViewHolder holder, int position, List payloads) {
        // The title is set on every bind, because recycled holders keep the previous row's text.
        holder.titleTextView.setText(title);
    }
}
