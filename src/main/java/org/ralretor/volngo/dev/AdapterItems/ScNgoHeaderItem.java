/*
 * Shows a single section title string in a ScNgoHeaderViewHolder. The adapter inflates
 * widget_ngo_header_item and creates the holder through createViewHolder, and bindViewHolder
 * copies the title into its text view.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ViewHolders.ScNgoHeaderViewHolder;

public class ScNgoHeaderItem extends AbstractFlexibleItem<FlexibleViewHolder>
{
	private String title;

	public ScNgoHeaderItem(String title)
	{
		this.title = title;
	}

	@Override
	public boolean equals(Object inObject)
	{
		// Identity equality, so two headers with the same title are still separate items to the
		// adapter.
		return this == inObject;
	}

	@Override
	public int getLayoutRes()
	{
		return R.layout.widget_ngo_header_item;
	}

	@Override
	public ScNgoHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter)
	{
		return new ScNgoHeaderViewHolder(view, adapter);
	}

	@Override
	public void bindViewHolder(FlexibleAdapter adapter, FlexibleViewHolder holder, int position, List payloads)
	{
		// Only the holder built by createViewHolder is bound; other holder types are ignored.
		if(!(holder instanceof ScNgoHeaderViewHolder))
			return;

		ScNgoHeaderViewHolder headerHolder = (ScNgoHeaderViewHolder)holder;
		headerHolder.titleTextView.setText(title);
	}
}
