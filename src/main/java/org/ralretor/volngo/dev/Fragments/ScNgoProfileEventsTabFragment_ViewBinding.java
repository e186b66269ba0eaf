/*
 * Connects the events-tab fragment's loading indicator and list to their views, and releases them
 * on unbind.
 */
package org.ralretor.volngo.dev.Fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScNgoProfileEventsTabFragment_ViewBinding implements Unbinder
{
	private ScNgoProfileEventsTabFragment target;

	/**
	 * Both ids are required; the lookup fails if either view is absent or of another type.
	 */
	public ScNgoProfileEventsTabFragment_ViewBinding(ScNgoProfileEventsTabFragment target, View source)
	{
		this.target = target;

		target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_ngo_profile_events_tab_rv, "field 'recyclerView'", RecyclerView.class);
	}

	@Override
	public void unbind()
	{
		ScNgoProfileEventsTabFragment target = this.target;
		// A second unbind throws because target is already null; the fields are cleared so the
		// fragment drops the view references.
		if (target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.progressLinearLayout = null;
		target.recyclerView = null;
	}
}
