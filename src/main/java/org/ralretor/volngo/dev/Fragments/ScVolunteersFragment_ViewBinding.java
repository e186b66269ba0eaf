/*
 * Binds ScVolunteersFragment's widget fields from its inflated view and clears them on unbind.
 * Every field except statusBarView uses a required lookup, which throws when the id is missing or
 * the view has the wrong type. statusBarView uses plain findViewById and may therefore be null,
 * which is why onCreateView checks it. unbind may be called only once, and calling it again throws
 * IllegalStateException.
 */
package org.ralretor.volngo.dev.Fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScVolunteersFragment_ViewBinding implements Unbinder {
  private ScVolunteersFragment target;

  public ScVolunteersFragment_ViewBinding(ScVolunteersFragment target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredView(source, R.id.fragment_sc_volunteers_root, "field 'rootView'");
    target.volunteersToolbar = Utils.findRequiredViewAsType(source, R.id.fragment_sc_volunteers_toolbar, "field 'volunteersToolbar'", Toolbar.class);
    target.volunteersToolbarTitle = Utils.findRequiredViewAsType(source, R.id.fragment_sc_volunteers_title, "field 'volunteersToolbarTitle'", TextView.class);
    target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_volunteers_srl, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_volunteers_rv, "field 'recyclerView'", RecyclerView.class);
    target.placeholderTextView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_volunteers_tv_placeholder, "field 'placeholderTextView'", TextView.class);
    target.searchLinearLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_volunteers_ll_search, "field 'searchLinearLayout'", LinearLayout.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.fragment_sc_volunteers_et_search, "field 'searchEditText'", AppCompatEditText.class);
    // findViewById returns null when the layout has no status bar view, instead of throwing like
    // the required lookups above.
    target.statusBarView = source.findViewById(R.id.fragment_sc_volunteers_v_status);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScVolunteersFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The target is cleared before the fields, so any later unbind fails at the null check.
    this.target = null;

    // After this point, any code that touches these fields, such as setUpLayout, must first check
    // that a view exists.
    target.rootView = null;
    target.volunteersToolbar = null;
    target.volunteersToolbarTitle = null;
    target.progressLinearLayout = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.placeholderTextView = null;
    target.searchLinearLayout = null;
    target.searchEditText = null;
    target.statusBarView = null;
  }
}
