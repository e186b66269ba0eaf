/*
 * Connects the about-tab fragment's four view fields to their views in an inflated layout, and
 * clears them again on unbind.
 */
package org.ralretor.volngo.dev.Fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScNgoProfileAboutTabFragment_ViewBinding implements Unbinder
{
	private ScNgoProfileAboutTabFragment target;

	/**
	 * Looks up each id in source and casts it to the field's type. A missing view or a wrong type
	 * fails here with the quoted field name in the error, so every id must exist in the layout.
	 */
	public ScNgoProfileAboutTabFragment_ViewBinding(ScNgoProfileAboutTabFragment target, View source)
	{
		this.target = target;

		target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_ngo_profile_about_tab_rv, "field 'recyclerView'", RecyclerView.class);
		target.comingSoonFrameLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_ngo_profile_about_tab_fl_coming_soon, "field 'comingSoonFrameLayout'", FrameLayout.class);
		target.comingSoonImageView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_ngo_profile_about_tab_iv_coming_soon, "field 'comingSoonImageView'", ImageView.class);
	}

	@Override
	public void unbind()
	{
		ScNgoProfileAboutTabFragment target = this.target;
		// A second unbind throws because target was cleared by the first. The fields are nulled so
		// the fragment keeps no references to views that are gone.
		if (target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.progressLinearLayout = null;
		target.recyclerView = null;
		target.comingSoonFrameLayout = null;
		target.comingSoonImageView = null;
	}
}
