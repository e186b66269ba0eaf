/*
 * Connects the profile screen's Java fields to the views in its layout. The constructor looks up
 * each view by ID inside a source view and assigns it, cast to the field's type, straight into the
 * activity's fields. unbind later sets every one of those fields back to null. The one-argument
 * constructor searches the window's decor view, so it must run after the activity's content view
 * is set. Once unbound, an instance cannot be used again.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.ralretor.volngo.dev.R;

public class ScVolunteerProfileActivity_ViewBinding implements Unbinder {

  /**
   * The activity whose fields are filled. It stays set until unbind, which uses a null here to
   * detect a second call.
   */
  private org.ralretor.volngo.dev.Activities.ScVolunteerProfileActivity target;

  public ScVolunteerProfileActivity_ViewBinding(
      org.ralretor.volngo.dev.Activities.ScVolunteerProfileActivity target) {
    // Uses the decor view as the search root, so every ID below must exist somewhere in the
    // window's current layout.
    this(target, target.getWindow().getDecorView());
  }

  public ScVolunteerProfileActivity_ViewBinding(
      org.ralretor.volngo.dev.Activities.ScVolunteerProfileActivity target, View source) {
    this.target = target;

    // Each lookup is required. If the ID is missing from the source view, or the view is not of
    // the given class, the library throws an exception whose message includes the quoted field
    // description, so a layout change that drops or retypes one of these views fails here rather
    // than later.
    target.toolbar = Utils
        .findRequiredViewAsType(source, R.id.activity_sc_volunteer_profile_toolbar, "field 'toolbar'",
            Toolbar.class);
    target.toolbarCollapsingToolbarLayout = Utils
        .findRequiredViewAsType(source, R.id.activity_sc_volunteer_profile_toolbar_ctl,
            "field 'toolbarCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.toolbarBgImageView = Utils
        .findRequiredViewAsType(source, R.id.activity_sc_volunteer_profile_toolbar_bg,
            "field 'toolbarBgImageView'", ImageView.class);
    target.toolbarLinearLayout = Utils
        .findRequiredViewAsType(source, R.id.activity_sc_volunteer_profile_toolbar_ll,
            "field 'toolbarLinearLayout'", LinearLayout.class);
    target.avatarImageView = Utils
        .findRequiredViewAsType(source, R.id.activity_sc_volunteer_profile_iv_avatar,
            "field 'avatarImageView'", ImageView.class);
    target.nameTextView = Utils
        .findRequiredViewAsType(source, R.id.activity_sc_volunteer_profile_tv_name, "field 'nameTextView'",
            TextView.class);
    target.idTextView = Utils
        .findRequiredViewAsType(source, R.id.activity_sc_volunteer_profile_tv_id, "field 'idTextView'",
            TextView.class);
    // The progress view uses the shared sc_progress ID rather than a screen-specific one, so it
    // binds to whichever view with that ID the lookup finds under the source view.
    target.progressLinearLayout = Utils
        .findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'",
            LinearLayout.class);
    target.mainLinearLayout = Utils
        .findRequiredViewAsType(source, R.id.activity_sc_volunteer_profile_ll_main,
            "field 'mainLinearLayout'", LinearLayout.class);
    target.personalLinearLayout = Utils
        .findRequiredViewAsType(source, R.id.activity_sc_volunteer_profile_ll_personal,
            "field 'personalLinearLayout'", LinearLayout.class);
    target.moreLinearLayout = Utils
        .findRequiredViewAsType(source, R.id.activity_sc_volunteer_profile_ll_more,
            "field 'moreLinearLayout'", LinearLayout.class);
    target.moreTextView = Utils
        .findRequiredViewAsType(source, R.id.activity_sc_volunteer_profile_tv_more, "field 'moreTextView'",
            TextView.class);
    target.viewMoreImageView = Utils
        .findRequiredViewAsType(source, R.id.activity_sc_volunteer_profile_iv_view_more,
            "field 'viewMoreImageView'", ImageView.class);
    target.moreButtonLinearLayout = Utils
        .findRequiredViewAsType(source, R.id.activity_sc_volunteer_profile_ll_more_btn,
            "field 'moreButtonLinearLayout'", LinearLayout.class);
    target.orgHoursTextView = Utils
        .findRequiredViewAsType(source, R.id.activity_sc_volunteer_profile_tv_org_hrs,
            "field 'orgHoursTextView'", TextView.class);
    target.totalHoursTextView = Utils
        .findRequiredViewAsType(source, R.id.activity_sc_volunteer_profile_tv_total_hrs,
            "field 'totalHoursTextView'", TextView.class);
    target.ratingTextView = Utils
        .findRequiredViewAsType(source, R.id.activity_sc_volunteer_profile_tv_rating,
            "field 'ratingTextView'", TextView.class);
    target.ratingLinearLayout = Utils
        .findRequiredViewAsType(source, R.id.activity_sc_volunteer_profile_ll_rating,
            "field 'ratingLinearLayout'", LinearLayout.class);
    target.noRatingLinearLayout = Utils
        .findRequiredViewAsType(source, R.id.activity_sc_volunteer_profile_ll_no_rating,
            "field 'noRatingLinearLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    org.ralretor.volngo.dev.Activities.ScVolunteerProfileActivity target = this.target;
    // Target is cleared before the fields, so a second unbind call is caught here and throws
    // instead of silently doing nothing.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Nulling every bound field drops the activity's references to its views; code that touches
    // these fields after unbind sees null.
    target.toolbar = null;
    target.toolbarCollapsingToolbarLayout = null;
    target.toolbarBgImageView = null;
    target.toolbarLinearLayout = null;
    target.avatarImageView = null;
    target.nameTextView = null;
    target.idTextView = null;
    target.progressLinearLayout = null;
    target.mainLinearLayout = null;
    target.personalLinearLayout = null;
    target.moreLinearLayout = null;
    target.moreTextView = null;
    target.viewMoreImageView = null;
    target.moreButtonLinearLayout = null;
    target.orgHoursTextView = null;
    target.totalHoursTextView = null;
    target.ratingTextView = null;
    target.ratingLinearLayout = null;
    target.noRatingLinearLayout = null;
  }
}
