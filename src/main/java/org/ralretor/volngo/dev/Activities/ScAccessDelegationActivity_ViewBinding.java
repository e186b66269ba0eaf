/*
 * Connects the activity's bound view fields to views found by id under a source view, and nulls
 * them again on unbind. The one-argument constructor searches the window's decor view. Each
 * required lookup fails, naming the field, when the id is missing or the view has the wrong type.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

import org.ralretor.volngo.dev.R;

public class ScAccessDelegationActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks bindings that are already cleared.
   */
  private ScAccessDelegationActivity target;

  public ScAccessDelegationActivity_ViewBinding(ScAccessDelegationActivity target) {
    // The decor view is the root of the window, so every id in the activity's layout can be found
    // under it.
    this(target, target.getWindow().getDecorView());
  }

  public ScAccessDelegationActivity_ViewBinding(ScAccessDelegationActivity target, View source) {
    this.target = target;

    // rootView is looked up without a type check because the field is a plain View.
    target.rootView = Utils.findRequiredView(source, R.id.activity_sc_access_delegation_root, "field 'rootView'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_access_delegation_toolbar, "field 'toolbar'", Toolbar.class);
    target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_access_delegation_srl, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_access_delegation_rv, "field 'recyclerView'", RecyclerView.class);
    target.searchLinearLayout = Utils.findRequiredViewAsType(source, R.id.widget_sc_search_ll, "field 'searchLinearLayout'", LinearLayout.class);
    target.searchFrameLayout = Utils.findRequiredViewAsType(source, R.id.widget_sc_search_fl, "field 'searchFrameLayout'", FrameLayout.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.widget_sc_search_et, "field 'searchEditText'", TextInputEditText.class);
    target.searchClearImageView = Utils.findRequiredViewAsType(source, R.id.widget_sc_search_iv_clear, "field 'searchClearImageView'", ImageView.class);
    target.searchProgressBar = Utils.findRequiredViewAsType(source, R.id.widget_sc_search_pb, "field 'searchProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ScAccessDelegationActivity target = this.target;
    // A second unbind throws, so callers must unbind only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so this binding no longer holds the
    // activity.
    this.target = null;

    target.rootView = null;
    target.toolbar = null;
    target.progressLinearLayout = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.searchLinearLayout = null;
    target.searchFrameLayout = null;
    target.searchEditText = null;
    target.searchClearImageView = null;
    target.searchProgressBar = null;
  }
}
