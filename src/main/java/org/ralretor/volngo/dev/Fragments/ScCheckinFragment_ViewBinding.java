/*
 * Binds a ScCheckinFragment's view fields to views found under a given root view, and later clears
 * them. The constructor looks up each view by id through Butter Knife's Utils, which throws if a
 * required id is missing, while the status bar view is optional and may stay null. The binding
 * keeps the fragment until unbind() runs once; a second call throws.
 */
package org.ralretor.volngo.dev.Fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScCheckinFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); null marks the bindings as cleared.
   */
  private ScCheckinFragment target;

  public ScCheckinFragment_ViewBinding(ScCheckinFragment target, View source) {
    this.target = target;

    // The quoted field description is used in the error message if the id is not found under
    // source.
    target.rootView = Utils.findRequiredView(source, R.id.fragment_sc_checkin_root, "field 'rootView'");
    // This variant also casts the found view to the given class, so a view of the wrong type fails
    // here.
    target.checkinToolbar = Utils.findRequiredViewAsType(source, R.id.fragment_sc_checkin_toolbar, "field 'checkinToolbar'", Toolbar.class);
    target.checkinToolbarTitle = Utils.findRequiredViewAsType(source, R.id.fragment_sc_checkin_title, "field 'checkinToolbarTitle'", TextView.class);
    target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_checkin_srl, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_checkin_rv, "field 'recyclerView'", RecyclerView.class);
    target.placeholderTextView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_checkin_tv_placeholder, "field 'placeholderTextView'", TextView.class);
    target.searchLinearLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_checkin_ll_search, "field 'searchLinearLayout'", LinearLayout.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.fragment_sc_checkin_et_search, "field 'searchEditText'", AppCompatEditText.class);
    // Optional view: may be absent from some layouts
    target.statusBarView = source.findViewById(R.id.fragment_sc_checkin_v_status);
  }

  @Override
  public void unbind() {
    // A local copy is needed because the field is nulled before the fragment's fields are cleared.
    ScCheckinFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to the views.
    target.rootView = null;
    target.checkinToolbar = null;
    target.checkinToolbarTitle = null;
    target.progressLinearLayout = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.placeholderTextView = null;
    target.searchLinearLayout = null;
    target.searchEditText = null;
    target.statusBarView = null;
  }
}
