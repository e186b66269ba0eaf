/*
 * Builds a list row that shows a title as a clickable button and can show a divider line, with
 * equality by instance only.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ViewHolders.ScListButtonViewHolder;

public class ScListButtonItem extends AbstractFlexibleItem<ScListButtonViewHolder> {
    private String title;
    private View.OnClickListener click;
    /**
     * Defaults to false, so the divider stays hidden unless setShowBreakView(true) is called
     * before the row is bound.
     */
    private boolean showBreakView;

    public ScListButtonItem(String title, View.OnClickListener click) {
        this.title = title;
        this.click = click;
    }

    public void setShowBreakView(boolean showBreakView) {
        this.showBreakView = showBreakView;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_list_button_item;
    }

    @Override
    public ScListButtonViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ScListButtonViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ScListButtonViewHolder holder, int position, List<Object> payloads) {
        holder.titleTextView.setText(title);
        holder.titleTextView.setOnClickListener(click);
        holder.breakView.setVisibility(showBreakView ? View.VISIBLE : View.GONE);
    }
}
