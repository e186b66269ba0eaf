/*
 * Binds the activity's toolbar field from the view hierarchy and clears it on unbind. The lookup
 * throws if the toolbar id is missing or is not a Toolbar.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScVolunteerCvActivity_ViewBinding implements Unbinder {
  private ScVolunteerCvActivity target;

  public ScVolunteerCvActivity_ViewBinding(ScVolunteerCvActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScVolunteerCvActivity_ViewBinding(ScVolunteerCvActivity target, View source) {
    this.target = target;

    target.volunteerCvToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_volunteer_cv_toolbar, "field 'volunteerCvToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    ScVolunteerCvActivity target = this.target;
    // Calling unbind twice throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.volunteerCvToolbar = null;
  }
}
