/*
 * Assigns ScRatingsActivity's bound view fields from a root view by id and type, and releases them
 * on unbind. The short constructor uses the window's decor view as root; the long one does the
 * lookups. unbind works once: it clears its stored activity first and throws on a second call.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.ralretor.volngo.dev.R;

public class ScRatingsActivity_ViewBinding implements Unbinder {
  private ScRatingsActivity target;

  /**
   * Searching the decor view needs the activity's layout already set, so onCreate calls bind after
   * setContentView.
   */
  public ScRatingsActivity_ViewBinding(ScRatingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id or a view of another class makes the lookup fail with an exception naming the
   * field, so the layout and these fields must change together.
   */
  public ScRatingsActivity_ViewBinding(ScRatingsActivity target, View source) {
    this.target = target;

    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_ratings_ctl, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.ratingsToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_ratings_toolbar, "field 'ratingsToolbar'", Toolbar.class);
    // The progress view shares the generic id sc_progress with other screens' layouts, so only the
    // copy inside source is found.
    target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.activity_sc_ratings_sv, "field 'scrollView'", NestedScrollView.class);
    target.toolbarBgImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_ratings_toolbar_bg, "field 'toolbarBgImageView'", ImageView.class);
    target.averageLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_ratings_ll_average, "field 'averageLinearLayout'", LinearLayout.class);
    target.averageOverallTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_ratings_tv_average_overall, "field 'averageOverallTextView'", TextView.class);
    target.averageServiceTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_ratings_tv_average_service, "field 'averageServiceTextView'", TextView.class);
    target.averageCommunicationTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_ratings_tv_average_communication, "field 'averageCommunicationTextView'", TextView.class);
    target.averageEmpathyTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_ratings_tv_average_empathy, "field 'averageEmpathyTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    // The local copy lets the fields below be nulled after this.target is cleared, which is what
    // makes a repeated unbind throw.
    ScRatingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound above is nulled here, so the activity no longer holds these views after
    // unbind.
    target.collapsingToolbarLayout = null;
    target.ratingsToolbar = null;
    target.progressLinearLayout = null;
    target.scrollView = null;
    target.toolbarBgImageView = null;
    target.averageLinearLayout = null;
    target.averageOverallTextView = null;
    target.averageServiceTextView = null;
    target.averageCommunicationTextView = null;
    target.averageEmpathyTextView = null;
  }
}
