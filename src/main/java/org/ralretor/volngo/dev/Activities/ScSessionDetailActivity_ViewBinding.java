/*
 * Links the activity's view fields to views looked up by id under a root view, and later clears
 * them again. The one-argument constructor uses the window's decor view as that root. unbind sets
 * every bound field to null and refuses to run a second time.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScSessionDetailActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; it is set to null by unbind, which marks the bindings as
   * cleared.
   */
  private ScSessionDetailActivity target;

  public ScSessionDetailActivity_ViewBinding(ScSessionDetailActivity target) {
    // The decor view spans the whole window, so every id in the content layout can be found under
    // it.
    this(target, target.getWindow().getDecorView());
  }

  public ScSessionDetailActivity_ViewBinding(ScSessionDetailActivity target, View source) {
    this.target = target;

    // Each lookup needs the view to exist with the given type; the quoted text names the field in
    // the failure message when it does not.
    target.sessionDetailToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_session_detail_toolbar, "field 'sessionDetailToolbar'", Toolbar.class);
    target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
    target.bannerLinearLayout = Utils.findRequiredViewAsType(source, R.id.banner_item, "field 'bannerLinearLayout'", LinearLayout.class);
    target.bannerImageCardView = Utils.findRequiredViewAsType(source, R.id.banner_image, "field 'bannerImageCardView'", CardView.class);
    target.bannerIconImageView = Utils.findRequiredViewAsType(source, R.id.banner_icon, "field 'bannerIconImageView'", ImageView.class);
    target.bannerTextView = Utils.findRequiredViewAsType(source, R.id.banner_text, "field 'bannerTextView'", TextView.class);
    target.bannerButtonsLinearLayout = Utils.findRequiredViewAsType(source, R.id.banner_buttons, "field 'bannerButtonsLinearLayout'", LinearLayout.class);
    target.bannerRightButton = Utils.findRequiredViewAsType(source, R.id.banner_button_right, "field 'bannerRightButton'", Button.class);
    target.headerLinearLayout = Utils.findRequiredViewAsType(source, R.id.session_info_ll_header, "field 'headerLinearLayout'", LinearLayout.class);
    target.jobNameTextView = Utils.findRequiredViewAsType(source, R.id.session_info_tv_job_name, "field 'jobNameTextView'", TextView.class);
    target.ngoNameTextView = Utils.findRequiredViewAsType(source, R.id.session_info_tv_ngo_name, "field 'ngoNameTextView'", TextView.class);
    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.session_info_tv_date, "field 'dateTextView'", TextView.class);
    target.linkTextView = Utils.findRequiredViewAsType(source, R.id.session_info_tv_link, "field 'linkTextView'", TextView.class);
    target.helperTextView = Utils.findRequiredViewAsType(source, R.id.session_info_tv_helper, "field 'helperTextView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_session_detail_rv, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ScSessionDetailActivity target = this.target;
    // A second unbind throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Drops the reference to the activity before clearing its fields.
    this.target = null;

    // Sets every bound view field to null, so the activity no longer holds the views it was given.
    target.sessionDetailToolbar = null;
    target.progressLinearLayout = null;
    target.bannerLinearLayout = null;
    target.bannerImageCardView = null;
    target.bannerIconImageView = null;
    target.bannerTextView = null;
    target.bannerButtonsLinearLayout = null;
    target.bannerRightButton = null;
    target.headerLinearLayout = null;
    target.jobNameTextView = null;
    target.ngoNameTextView = null;
    target.dateTextView = null;
    target.linkTextView = null;
    target.helperTextView = null;
    target.recyclerView = null;
  }
}
