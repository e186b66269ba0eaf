/*
 * Attaches four views from a search-results layout to fields of the ScSearchNgoTabFragment target,
 * and detaches them again on unbind. The constructor finds each view in the source by id and
 * throws if a view is missing or has the wrong type.
 */
package org.ralretor.volngo.dev.Fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScSearchNgoTabFragment_ViewBinding implements Unbinder {
  private ScSearchNgoTabFragment target;

  public ScSearchNgoTabFragment_ViewBinding(ScSearchNgoTabFragment target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredView(source, R.id.fragment_sc_search_ngo_root, "field 'rootView'");
    target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
    target.noResultTextView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_search_ngo_tv_no_result, "field 'noResultTextView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_search_ngo_rv, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ScSearchNgoTabFragment target = this.target;
    // Unbind nulls its own target reference before it clears the fields, so a second call throws
    // instead of quietly doing nothing. Pair each binding with exactly one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.progressLinearLayout = null;
    target.noResultTextView = null;
    target.recyclerView = null;
  }
}
