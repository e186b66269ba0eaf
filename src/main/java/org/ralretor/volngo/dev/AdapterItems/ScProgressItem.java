/*
 * Represents the loading row at the end of an endlessly scrolling list, whose visibility follows a
 * three-state load status. Callers set the status through setLoadStatus, or the adapter passes a
 * NO_MORE_LOAD payload, and bindViewHolder reads it to show or hide the row.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.Payload;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ViewHolders.ScProgressViewHolder;

/**
 * This Item shows a Progressbar as an infinite scroll element.
 */
public class ScProgressItem extends AbstractFlexibleItem<FlexibleViewHolder> {
    /**
     * Starts as MORE_TO_LOAD, so a fresh item shows its progress bar.
     */
    private StatusEnum loadStatus = StatusEnum.MORE_TO_LOAD;

    public enum StatusEnum {
        MORE_TO_LOAD,
        NO_MORE_LOAD,
        ON_ERROR
    }

    public StatusEnum getLoadStatus() {
        return loadStatus;
    }

    public void setLoadStatus(StatusEnum loadStatus) {
        this.loadStatus = loadStatus;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_sc_list_progress_bar;
    }

    @Override
    public ScProgressViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ScProgressViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, FlexibleViewHolder holder, int position, List payloads) {
        if (payloads.contains(Payload.NO_MORE_LOAD)) {
            setLoadStatus(StatusEnum.NO_MORE_LOAD);
        }
        // NO_MORE_LOAD and ON_ERROR hide the row once and then revert to MORE_TO_LOAD: after an
        // error, for example, the first bind hides the bar and the next bind without that payload
        // shows it again.
        switch (loadStatus) {
            case NO_MORE_LOAD:
                holder.itemView.setVisibility(View.GONE);
                setLoadStatus(StatusEnum.MORE_TO_LOAD);
                break;
            case ON_ERROR:
                holder.itemView.setVisibility(View.GONE);
                setLoadStatus(StatusEnum.MORE_TO_LOAD);
                break;
            case MORE_TO_LOAD:
            default:
                holder.itemView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }
}
