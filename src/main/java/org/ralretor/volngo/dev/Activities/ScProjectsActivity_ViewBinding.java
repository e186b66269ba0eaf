/*
 * Binds ScProjectsActivity's view fields to views looked up by id under a source view, and clears
 * them again on unbind. The one-argument constructor searches the window's decor view; the
 * two-argument one takes any root, checks each id and casts it to the field's type. unbind nulls
 * the stored target before the fields, so a second call throws instead of running again.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

import org.ralretor.volngo.dev.R;

public class ScProjectsActivity_ViewBinding implements Unbinder {
  private ScProjectsActivity target;

  /**
   * The search covers the whole window, so the activity's content view must already be set when
   * this runs, or the lookups below find nothing.
   */
  public ScProjectsActivity_ViewBinding(ScProjectsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup fails with an exception naming the field if the id is missing from source or has
   * the wrong type, so a layout change breaks binding at once rather than leaving a null field.
   */
  public ScProjectsActivity_ViewBinding(ScProjectsActivity target, View source) {
    this.target = target;

    // rootView is found without a type check, unlike every other field here, so it stays a plain
    // View.
    target.rootView = Utils.findRequiredView(source, R.id.activity_sc_projects_root, "field 'rootView'");
    target.projectsToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_projects_toolbar, "field 'projectsToolbar'", Toolbar.class);
    target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_projects_srl, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_projects_rv, "field 'recyclerView'", RecyclerView.class);
    target.noResultTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_projects_tv_no_result, "field 'noResultTextView'", TextView.class);
    target.searchLinearLayout = Utils.findRequiredViewAsType(source, R.id.widget_sc_search_ll, "field 'searchLinearLayout'", LinearLayout.class);
    target.searchFrameLayout = Utils.findRequiredViewAsType(source, R.id.widget_sc_search_fl, "field 'searchFrameLayout'", FrameLayout.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.widget_sc_search_et, "field 'searchEditText'", TextInputEditText.class);
    target.searchClearImageView = Utils.findRequiredViewAsType(source, R.id.widget_sc_search_iv_clear, "field 'searchClearImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The reference is copied to a local and the field is cleared first, so the fields can still
    // be nulled while a repeat call hits the check above.
    ScProjectsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.projectsToolbar = null;
    target.progressLinearLayout = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.noResultTextView = null;
    target.searchLinearLayout = null;
    target.searchFrameLayout = null;
    target.searchEditText = null;
    target.searchClearImageView = null;
  }
}
