/*
 * A placeholder list item that shows a progress bar while more messages load. It wraps no message,
 * and every instance hashes by one fixed id. Each bind shows or hides the view according to a load
 * status, which setLoadStatus or a NO_MORE_LOAD payload updates.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.Payload;

import java.util.List;

import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingMessageViewHolder;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingProgressViewHolder;

public class ScMessagingProgressItem extends ScMessagingMessageItem {

	/**
	 * The same constant in every instance, so all progress items hash equally.
	 */
	private String id;

	public enum StatusEnum {
		MORE_TO_LOAD, NO_MORE_LOAD, ON_ERROR
	}

	private StatusEnum loadStatus = StatusEnum.MORE_TO_LOAD;

	public ScMessagingProgressItem() {
		super(null, null);
        //All progress items share the SAME id
		id = "ScMessagingProgressItem";
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	public StatusEnum getLoadStatus() {
		return loadStatus;
	}

	public void setLoadStatus(StatusEnum loadStatus) {
		this.loadStatus = loadStatus;
	}

	@Override
	public ScMessagingProgressViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
		return new ScMessagingProgressViewHolder(view, adapter);
	}

	@Override
	public void bindViewHolder(FlexibleAdapter adapter, ScMessagingMessageViewHolder holder, int position,
                               List payloads) {

		// The payload changes the status before the switch runs, so this same bind already hides
		// the view.
		if (payloads.contains(Payload.NO_MORE_LOAD)) {
			setLoadStatus(StatusEnum.NO_MORE_LOAD);
		}

		switch (loadStatus) {
			case NO_MORE_LOAD:
				holder.itemView.setVisibility(View.GONE);
				// The view is hidden, and the status is reset so that a later bind without the
				// payload shows the view again.
				setLoadStatus(StatusEnum.MORE_TO_LOAD);
				break;
			case ON_ERROR:
				holder.itemView.setVisibility(View.GONE);
				setLoadStatus(StatusEnum.MORE_TO_LOAD);
				break;
			default:
				holder.itemView.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public boolean equals(Object o) {
		// Equality is by identity, even though all instances share one hash.
		return this == o;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.widget_sc_list_progress_bar;
	}

}
