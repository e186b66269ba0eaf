/*
 * Connects the fragment's two bound view fields to views found in the inflated layout, failing if
 * either is missing or of the wrong type. unbind clears both fields and drops the fragment
 * reference.
 */
package org.ralretor.volngo.dev.Fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScNgoProfilePostsTabFragment_ViewBinding implements Unbinder {
  private ScNgoProfilePostsTabFragment target;

  public ScNgoProfilePostsTabFragment_ViewBinding(ScNgoProfilePostsTabFragment target,
      View source) {
    this.target = target;

    target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_ngo_profile_posts_tab_rv, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ScNgoProfilePostsTabFragment target = this.target;
    // A second unbind throws, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLinearLayout = null;
    target.recyclerView = null;
  }
}
