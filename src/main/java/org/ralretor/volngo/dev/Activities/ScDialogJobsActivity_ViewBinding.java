/*
 * Binds the activity's six view fields by their ids from a source view, which defaults to the
 * window's decor view, and clears them again on unbind. Each lookup is required, so a missing or
 * mistyped view fails with the field's name in the message.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScDialogJobsActivity_ViewBinding implements Unbinder {
  private ScDialogJobsActivity target;

  public ScDialogJobsActivity_ViewBinding(ScDialogJobsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScDialogJobsActivity_ViewBinding(ScDialogJobsActivity target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredView(source, R.id.activity_sc_dialog_jobs_root, "field 'rootView'");
    target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_jobs_toolbar, "field 'toolbar'", Toolbar.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_jobs_s_filters, "field 'spinner'", Spinner.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_jobs_rv, "field 'recyclerView'", RecyclerView.class);
    target.noResultTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_jobs_tv_no_result, "field 'noResultTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ScDialogJobsActivity target = this.target;
    // target is nulled before the fields are cleared, so a second unbind throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.progressLinearLayout = null;
    target.toolbar = null;
    target.spinner = null;
    target.recyclerView = null;
    target.noResultTextView = null;
  }
}
