/*
 * Binds the activity's six view fields to views found by ID under a source view, and clears them
 * again in unbind. Each lookup uses Butter Knife's findRequired helpers, which fail when a view is
 * missing or has the wrong type, naming the field in the message.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScCheckinChecklistTableActivity_ViewBinding implements Unbinder {
  private ScCheckinChecklistTableActivity target;

  /**
   * Uses the window's decor view as the source, so the activity's layout must be set before this
   * constructor runs.
   */
  public ScCheckinChecklistTableActivity_ViewBinding(ScCheckinChecklistTableActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScCheckinChecklistTableActivity_ViewBinding(ScCheckinChecklistTableActivity target,
      View source) {
    this.target = target;

    target.tableToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkin_checklist_table_toolbar, "field 'tableToolbar'", Toolbar.class);
    target.parentLayout = Utils.findRequiredView(source, android.R.id.content, "field 'parentLayout'");
    target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
    target.jobNameTextView = Utils.findRequiredViewAsType(source, R.id.job_header_tv_job_name, "field 'jobNameTextView'", TextView.class);
    target.ngoNameTextView = Utils.findRequiredViewAsType(source, R.id.job_header_tv_ngo_name, "field 'ngoNameTextView'", TextView.class);
    target.tableLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkin_checklist_table_tl, "field 'tableLayout'", TableLayout.class);
  }

  @Override
  public void unbind() {
    ScCheckinChecklistTableActivity target = this.target;
    // The target is nulled on the first call, so a second unbind throws instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tableToolbar = null;
    target.parentLayout = null;
    target.progressLinearLayout = null;
    target.jobNameTextView = null;
    target.ngoNameTextView = null;
    target.tableLayout = null;
  }
}
