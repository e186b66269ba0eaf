/*
 * Looks up the location activity's toolbar and location spinner by id in a source view, the decor
 * view by default, and assigns them to its fields. unbind() nulls both fields and throws if called
 * a second time.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScJobApplyLocationActivity_ViewBinding implements Unbinder {
  private ScJobApplyLocationActivity target;

  public ScJobApplyLocationActivity_ViewBinding(ScJobApplyLocationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id or a view of the wrong type makes the lookup throw with the quoted field name.
   */
  public ScJobApplyLocationActivity_ViewBinding(ScJobApplyLocationActivity target, View source) {
    this.target = target;

    target.jobApplyLocationToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_apply_location_toolbar, "field 'jobApplyLocationToolbar'", Toolbar.class);
    target.locationsSpinner = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_apply_location_s_locations, "field 'locationsSpinner'", Spinner.class);
  }

  @Override
  public void unbind() {
    ScJobApplyLocationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any repeat unbind() call fail at the check above.
    this.target = null;

    target.jobApplyLocationToolbar = null;
    target.locationsSpinner = null;
  }
}
