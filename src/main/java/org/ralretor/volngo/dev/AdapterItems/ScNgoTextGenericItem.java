/*
 * Displays a generic text widget made of a title and HTML content. bindViewHolder shows each part
 * only when its string is non-empty and hides it otherwise, converting the content from HTML into
 * styled text through ScDataManager.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.text.TextUtils;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.ralretor.volngo.dev.Models.ScWidgetModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.ViewHolders.ScNgoTextGenericViewHolder;

public class ScNgoTextGenericItem extends AbstractFlexibleItem<FlexibleViewHolder>
{
	private ScWidgetModel textGeneric;

	public ScNgoTextGenericItem(ScWidgetModel textGeneric)
	{
		this.textGeneric = textGeneric;
	}

	@Override
	public ScNgoTextGenericViewHolder createViewHolder(View view, FlexibleAdapter adapter)
	{
		return new ScNgoTextGenericViewHolder(view, adapter);
	}

	@Override
	public boolean equals(Object inObject)
	{
		// Identity equality: the adapter treats each item instance as distinct, even when two
		// share the same widget model.
		return this == inObject;
	}

	@Override
	public int getLayoutRes()
	{
		return R.layout.widget_ngo_text_generic_item;
	}

	@Override
	public void bindViewHolder(FlexibleAdapter adapter, FlexibleViewHolder holder, int position, List payloads)
	{
		// Only the holder created by createViewHolder is bound; other holder types are left
		// unchanged.
		if(!(holder instanceof ScNgoTextGenericViewHolder))
			return;

		ScNgoTextGenericViewHolder textHolder = (ScNgoTextGenericViewHolder)holder;

		// Each view is set to GONE when its string is empty, so text left by an earlier bind of a
		// recycled holder is hidden rather than shown.
		if(!TextUtils.isEmpty(textGeneric.title))
		{
			textHolder.titleTextView.setVisibility(View.VISIBLE);
			textHolder.titleTextView.setText(textGeneric.title);
		}
		else
		{
			textHolder.titleTextView.setVisibility(View.GONE);
		}

		if(!TextUtils.isEmpty(textGeneric.content))
		{
			textHolder.contentTextView.setVisibility(View.VISIBLE);
			textHolder.contentTextView.setText(ScDataManager.getSpannedFromHtmlString(textGeneric.content));
		}
		else
		{
			textHolder.contentTextView.setVisibility(View.GONE);
		}
	}
}
