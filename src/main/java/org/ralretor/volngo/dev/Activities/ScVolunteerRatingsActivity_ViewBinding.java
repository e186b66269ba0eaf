/*
 * Connects the ratings screen's toolbar, progress view and scroll view fields to their layout
 * views by ID, searching the window's decor view by default, and clears them again on unbind.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScVolunteerRatingsActivity_ViewBinding implements Unbinder {

  private org.ralretor.volngo.dev.Activities.ScVolunteerRatingsActivity target;

  public ScVolunteerRatingsActivity_ViewBinding(
      org.ralretor.volngo.dev.Activities.ScVolunteerRatingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScVolunteerRatingsActivity_ViewBinding(
      org.ralretor.volngo.dev.Activities.ScVolunteerRatingsActivity target, View source) {
    this.target = target;

    // Each required lookup throws, naming the field, if its ID is absent from the source view or
    // the view has another type.
    target.ratingsToolbar = Utils
        .findRequiredViewAsType(source, R.id.activity_sc_volunteer_ratings_toolbar,
            "field 'ratingsToolbar'", Toolbar.class);
    target.progressLinearLayout = Utils
        .findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'",
            LinearLayout.class);
    target.scrollView = Utils
        .findRequiredViewAsType(source, R.id.activity_sc_volunteer_ratings_sv, "field 'scrollView'",
            ScrollView.class);
  }

  @Override
  public void unbind() {
    org.ralretor.volngo.dev.Activities.ScVolunteerRatingsActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.ratingsToolbar = null;
    target.progressLinearLayout = null;
    target.scrollView = null;
  }
}
