/*
 * A list row for a FlexibleAdapter that inflates widget_activate_item and, on each bind, attaches
 * the click listener given at construction to the holder's activateButton.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ViewHolders.ScActivateViewHolder;

public class ScActivateItem extends AbstractFlexibleItem<ScActivateViewHolder> {

    private View.OnClickListener activateClick;

    /**
     * The listener is stored as given and only takes effect when the row is bound.
     */
    public ScActivateItem(View.OnClickListener activateClick) {
        this.activateClick = activateClick;
    }

    @Override
    public ScActivateViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ScActivateViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, final ScActivateViewHolder holder, int position, List<Object> payloads) {
        //Bindings
        holder.activateButton.setOnClickListener(activateClick);
    }

    @Override
    public boolean equals(Object o) {
        // Identity equality, so the adapter matches only this same instance, even against another
        // item wrapping the same listener.
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_activate_item;
    }

}
