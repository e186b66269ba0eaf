/*
 * Binds one NGO list entry: logo, name, and optional social-enterprise and CSR badges.
 * bindViewHolder tags the row with its model and cancels any image load left on the recycled logo
 * view before starting a new one. The CSR badge color comes from the NGO's theme when the settings
 * chain is complete, falling back to the light theme color.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

import org.ralretor.volngo.dev.Models.ScNgoModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.ViewHolders.ScNgoViewHolder;

public class ScNgoItem extends AbstractFlexibleItem<ScNgoViewHolder>
{
	private ScNgoModel ngo;

	public ScNgoItem(ScNgoModel ngo)
	{
		this.ngo = ngo;
	}

	@Override
	public ScNgoViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter)
	{
		return new ScNgoViewHolder(view, adapter);
	}

	@Override
	public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ScNgoViewHolder holder, int position, List<Object> payloads)
	{
		Context context = holder.itemView.getContext();

		// The model is stored on the row view so code holding only the view can read it back with
		// getTag(R.id.tag_ngo).
		holder.itemView.setTag(R.id.tag_ngo, ngo);

		// Clears any earlier request on the recycled logo view, so a previous NGO's logo does not
		// appear when logo_uri is null or a load finishes late.
		Glide.clear(holder.ngoLogo);

		if(ngo.logo_uri != null)
		{
			Glide.with(context).load(ngo.logo_uri).skipMemoryCache(true).into(holder.ngoLogo);
		}

		holder.ngoName.setText(ngo.name);

		int mainColor = context.getResources().getColor(R.color.sc_theme_color_light);

		// Each link of settings, DisplaySettings and theme is checked because any may be missing;
		// the resulting color is used only for the CSR badge background.
		if(ngo.settings != null && ngo.settings.DisplaySettings != null && ngo.settings.DisplaySettings.theme != null)
		{
			mainColor = ScDataManager.getColorFromTheme(ngo.settings.DisplaySettings.theme);
		}

		if(ngo.is_se)
		{
			holder.ngoFlexbox.setVisibility(View.VISIBLE);
			holder.ngoSETextView.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.ngoSETextView.setVisibility(View.GONE);
		}

		if(ngo.is_csr_approved)
		{
			holder.ngoFlexbox.setVisibility(View.VISIBLE);
			holder.ngoCSRTextView.setVisibility(View.VISIBLE);
			holder.ngoCSRTextView.setBackgroundColor(mainColor);
		}
		else
		{
			holder.ngoCSRTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean equals(Object inObject)
	{
		return this == inObject;
	}
	
	@Override
	public int getLayoutRes()
	{
		return R.layout.widget_ngo_item;
	}
}
