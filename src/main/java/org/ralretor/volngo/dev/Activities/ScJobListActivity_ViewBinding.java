/*
 * Binds the job list activity's root view, toolbar, progress layout and RecyclerView from the
 * layout by id, and sets those fields back to null on unbind.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScJobListActivity_ViewBinding implements Unbinder {
  private ScJobListActivity target;

  public ScJobListActivity_ViewBinding(ScJobListActivity target) {
    // With no source view given, the window's decor view is used as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  public ScJobListActivity_ViewBinding(ScJobListActivity target, View source) {
    this.target = target;

    // Each required lookup fails if the id is missing or has another view type; the string names
    // the field in that error.
    target.rootView = Utils.findRequiredView(source, R.id.activity_sc_job_list_root, "field 'rootView'");
    target.jobListToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_list_toolbar, "field 'jobListToolbar'", Toolbar.class);
    target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_list_rv_jobs, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ScJobListActivity target = this.target;
    // A second unbind throws, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.jobListToolbar = null;
    target.progressLinearLayout = null;
    target.recyclerView = null;
  }
}
