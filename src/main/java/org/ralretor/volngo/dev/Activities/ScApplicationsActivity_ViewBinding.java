/*
 * Connects ScApplicationsActivity to its views: the constructors look up each bound id in a source
 * view and assign the match to the activity field, and unbind sets those fields back to null. The
 * binding is expected to be created once and unbound once, because a second unbind throws.
 */
package org.ralretor.volngo.dev.Activities;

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

public class ScApplicationsActivity_ViewBinding implements Unbinder {
  private ScApplicationsActivity target;

  public ScApplicationsActivity_ViewBinding(ScApplicationsActivity target) {
    // With only the activity given, lookups start from its window's decor view, which contains the
    // whole content layout.
    this(target, target.getWindow().getDecorView());
  }

  public ScApplicationsActivity_ViewBinding(ScApplicationsActivity target, View source) {
    this.target = target;

    // Each lookup finds the id and casts the view to the field's type; the quoted text names the
    // field in the error raised if the view is missing or has the wrong type.
    target.applicationsToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_applications_toolbar, "field 'applicationsToolbar'", Toolbar.class);
    target.applicationsToolbarTitle = Utils.findRequiredViewAsType(source, R.id.activity_sc_applications_title, "field 'applicationsToolbarTitle'", TextView.class);
    target.searchLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_applications_ll_search, "field 'searchLinearLayout'", LinearLayout.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_applications_et_search, "field 'searchEditText'", AppCompatEditText.class);
    target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_applications_srl, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_applications_rv, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ScApplicationsActivity target = this.target;
    // target also serves as the bound flag: null means unbind has already run, so a repeated call
    // fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the activity's references to its views.
    target.applicationsToolbar = null;
    target.applicationsToolbarTitle = null;
    target.searchLinearLayout = null;
    target.searchEditText = null;
    target.progressLinearLayout = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
  }
}
