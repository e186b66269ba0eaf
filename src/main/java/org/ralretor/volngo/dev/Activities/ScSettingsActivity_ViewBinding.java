/*
 * Connects ScSettingsActivity's view fields to the views of its layout and wires one click
 * handler, using ButterKnife helpers. The one-argument constructor searches the activity window's
 * decor view. The two-argument constructor does the lookups and writes each view straight into the
 * activity's fields, so those fields must be visible to this class. unbind reverses this: it nulls
 * every field it set and detaches the click listener, and it can run only once per binding.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled. unbind sets this to null, and that is how a second unbind is
   * detected.
   */
  private ScSettingsActivity target;

  /**
   * Keeps the two-factor row so unbind can remove the click listener set on it; it is the only
   * view here that gets a listener.
   */
  private View view7f0902a7;

  @UiThread
  public ScSettingsActivity_ViewBinding(ScSettingsActivity target) {
    // Delegates with the window's decor view as the search root. This form only works after the
    // activity's content view has been set; before that the required lookups find nothing.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScSettingsActivity_ViewBinding(final ScSettingsActivity target, View source) {
    this.target = target;

    View view;
    // If the id is absent from source or the view has another type, each findRequiredViewAsType
    // call throws IllegalStateException naming the field in the quoted description. A layout
    // change that drops or retypes any of these ids therefore fails here at bind time, not later.
    target.settingsToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_toolbar, "field 'settingsToolbar'", Toolbar.class);
    target.changePassLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_ll_change_pass, "field 'changePassLinearLayout'", LinearLayout.class);
    target.socialCvLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_ll_social_cv, "field 'socialCvLinearLayout'", LinearLayout.class);
    // The two-factor row needs both a field and a click handler. So it is found as a plain View
    // first and cast in a second step, which keeps the same View reference to hold and to give the
    // listener.
    view = Utils.findRequiredView(source, R.id.activity_sc_settings_ll_two_factor, "field 'twoFactorLinearLayout' and method 'twoFactorOnClick'");
    target.twoFactorLinearLayout = Utils.castView(view, R.id.activity_sc_settings_ll_two_factor, "field 'twoFactorLinearLayout'", LinearLayout.class);
    view7f0902a7 = view;
    // ButterKnife's debouncing listener ignores a click that arrives before the previous one has
    // been released, so a quick double tap calls twoFactorOnClick once. The handler reaches the
    // activity through the captured target, which is why unbind must also remove this listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.twoFactorOnClick();
      }
    });
    // socialCvDividerView and logoutDividerView are kept as plain View, so only the presence of
    // the id is checked, not the view's type.
    target.socialCvDividerView = Utils.findRequiredView(source, R.id.activity_sc_settings_v_social_cv_divider, "field 'socialCvDividerView'");
    target.linkedAccountsTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_tv_linked_accounts, "field 'linkedAccountsTextView'", TextView.class);
    target.facebookLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_ll_facebook, "field 'facebookLinearLayout'", LinearLayout.class);
    target.googleLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_ll_google, "field 'googleLinearLayout'", LinearLayout.class);
    target.linkedinLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_ll_linkedin, "field 'linkedinLinearLayout'", LinearLayout.class);
    target.timeAuctionLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_ll_time_auction, "field 'timeAuctionLinearLayout'", LinearLayout.class);
    target.corporateContainerLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_ll_corporate_container, "field 'corporateContainerLinearLayout'", LinearLayout.class);
    target.logoutDividerView = Utils.findRequiredView(source, R.id.activity_sc_settings_v_logout, "field 'logoutDividerView'");
    target.logoutLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_ll_logout, "field 'logoutLinearLayout'", LinearLayout.class);
    target.logoutTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_tv_logout, "field 'logoutTextView'", TextView.class);
    target.facebookTitleTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_tv_facebook_title, "field 'facebookTitleTextView'", TextView.class);
    target.googleTitleTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_tv_google_title, "field 'googleTitleTextView'", TextView.class);
    target.linkedinTitleTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_tv_linkedin_title, "field 'linkedinTitleTextView'", TextView.class);
    target.timeAuctionTitleTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_tv_time_auction_title, "field 'timeAuctionTitleTextView'", TextView.class);
    target.linkOtherTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_tv_link_other, "field 'linkOtherTextView'", TextView.class);
    target.languageSubheadTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_tv_lang_sub, "field 'languageSubheadTextView'", TextView.class);
    target.socialCvSubheadTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_tv_social_cv, "field 'socialCvSubheadTextView'", TextView.class);
    target.twoFactorSubheadTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_tv_two_factor, "field 'twoFactorSubheadTextView'", TextView.class);
    target.facebookSubheadTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_tv_facebook, "field 'facebookSubheadTextView'", TextView.class);
    target.googleSubheadTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_tv_google, "field 'googleSubheadTextView'", TextView.class);
    target.linkedinSubheadTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_tv_linkedin, "field 'linkedinSubheadTextView'", TextView.class);
    target.timeAuctionSubheadTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_tv_time_auction, "field 'timeAuctionSubheadTextView'", TextView.class);
    target.facebookCheckImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_iv_facebook_check, "field 'facebookCheckImageView'", ImageView.class);
    target.googleCheckImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_iv_google_check, "field 'googleCheckImageView'", ImageView.class);
    target.linkedinCheckImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_iv_linkedin_check, "field 'linkedinCheckImageView'", ImageView.class);
    target.timeAuctionCheckImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_iv_time_auction_check, "field 'timeAuctionCheckImageView'", ImageView.class);
    target.socialCvSwitchCompat = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_sc_social_cv, "field 'socialCvSwitchCompat'", SwitchCompat.class);
    target.versionTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_settings_tv_version, "field 'versionTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScSettingsActivity target = this.target;
    // target is cleared right after this check, so a second unbind throws instead of nulling
    // fields on an activity that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views, so the view tree is not
    // held after unbind. After this the activity must not use these fields.
    target.settingsToolbar = null;
    target.changePassLinearLayout = null;
    target.socialCvLinearLayout = null;
    target.twoFactorLinearLayout = null;
    target.socialCvDividerView = null;
    target.linkedAccountsTextView = null;
    target.facebookLinearLayout = null;
    target.googleLinearLayout = null;
    target.linkedinLinearLayout = null;
    target.timeAuctionLinearLayout = null;
    target.corporateContainerLinearLayout = null;
    target.logoutDividerView = null;
    target.logoutLinearLayout = null;
    target.logoutTextView = null;
    target.facebookTitleTextView = null;
    target.googleTitleTextView = null;
    target.linkedinTitleTextView = null;
    target.timeAuctionTitleTextView = null;
    target.linkOtherTextView = null;
    target.languageSubheadTextView = null;
    target.socialCvSubheadTextView = null;
    target.twoFactorSubheadTextView = null;
    target.facebookSubheadTextView = null;
    target.googleSubheadTextView = null;
    target.linkedinSubheadTextView = null;
    target.timeAuctionSubheadTextView = null;
    target.facebookCheckImageView = null;
    target.googleCheckImageView = null;
    target.linkedinCheckImageView = null;
    target.timeAuctionCheckImageView = null;
    target.socialCvSwitchCompat = null;
    target.versionTextView = null;

    // Removing the listener breaks the path from the view back to the captured target;
    // view7f0902a7 is then cleared as well.
    view7f0902a7.setOnClickListener(null);
    view7f0902a7 = null;
  }
}
