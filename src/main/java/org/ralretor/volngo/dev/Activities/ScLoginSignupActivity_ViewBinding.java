/*
 * Connects ScLoginSignupActivity's view fields to views found under a root view, and sends four
 * button clicks to the activity's two click handlers. The constructor looks up each required view
 * by id and assigns it to the activity. It then installs debouncing click listeners and keeps
 * private references to the four clicked views, so unbind can detach their listeners later. unbind
 * may run at most once after construction: it nulls the activity's view fields and the listener
 * references, and a second call throws.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScLoginSignupActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields get filled. unbind sets this to null, which is how a repeated unbind is
   * detected.
   */
  private ScLoginSignupActivity target;

  /**
   * Kept only so unbind can clear this view's listener; the three fields below do the same for the
   * other buttons.
   */
  private View linkLoginButtonView;

  private View ogSignupButtonView;

  private View linkSignupButtonView;

  private View ogLoginButtonView;

  public ScLoginSignupActivity_ViewBinding(ScLoginSignupActivity target) {
    // Searches the window's decor view, so every bound id must sit somewhere in the activity's
    // window hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  public ScLoginSignupActivity_ViewBinding(final ScLoginSignupActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType call throws IllegalStateException naming the quoted field if the
    // id is absent or the view is not of the given class. A layout change that drops or retypes
    // one of these views therefore fails here rather than later.
    target.bgImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_signup_iv_bg, "field 'bgImageView'", ImageView.class);
    target.loginSignupToolBar = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_signup_toolbar, "field 'loginSignupToolBar'", Toolbar.class);
    target.ogScrollView = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_signup_sv_og, "field 'ogScrollView'", ScrollView.class);
    target.ogSignupFrameLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_signup_fl_og_signup, "field 'ogSignupFrameLayout'", FrameLayout.class);
    target.linkScrollView = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_signup_sv_link, "field 'linkScrollView'", ScrollView.class);
    target.logosLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_signup_ll_logos, "field 'logosLinearLayout'", LinearLayout.class);
    target.logoLeftImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_signup_iv_logo_left, "field 'logoLeftImageView'", ImageView.class);
    target.logoRightImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_signup_iv_logo_right, "field 'logoRightImageView'", ImageView.class);
    target.linkTitleTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_signup_tv_link_title, "field 'linkTitleTextView'", TextView.class);
    target.linkSubtitleTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_signup_tv_link_subtitle, "field 'linkSubtitleTextView'", TextView.class);
    target.linkFacebookFrameLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_signup_fl_link_facebook, "field 'linkFacebookFrameLayout'", FrameLayout.class);
    target.linkGoogleFrameLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_signup_fl_link_google, "field 'linkGoogleFrameLayout'", FrameLayout.class);
    target.linkLinkedinFrameLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_signup_fl_link_linkedin, "field 'linkLinkedinFrameLayout'", FrameLayout.class);
    target.linkSignupFrameLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_signup_fl_link_signup, "field 'linkSignupFrameLayout'", FrameLayout.class);
    // This view is both stored in the linkLoginButton field and wired to a click handler, so it is
    // fetched untyped first and then cast. The other three buttons are not stored on the activity
    // and are never cast.
    view = Utils.findRequiredView(source, R.id.activity_sc_login_signup_btn_link_login, "field 'linkLoginButton' and method 'loginButtonOnClick'");
    target.linkLoginButton = Utils.castView(view, R.id.activity_sc_login_signup_btn_link_login, "field 'linkLoginButton'", Button.class);
    linkLoginButtonView = view;
    // Once one of these debouncing listeners fires, the library ignores further clicks on any
    // debounced view until its posted re-enable task runs on the main thread. A quick double tap
    // therefore calls loginButtonOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginButtonOnClick();
      }
    });
    // Both signup buttons call the same signupButtonOnClick, just as both login buttons share
    // loginButtonOnClick, so a handler cannot tell which button was pressed.
    view = Utils.findRequiredView(source, R.id.activity_sc_login_signup_btn_og_signup, "method 'signupButtonOnClick'");
    ogSignupButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signupButtonOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_sc_login_signup_btn_link_signup, "method 'signupButtonOnClick'");
    linkSignupButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signupButtonOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_sc_login_signup_btn_og_login, "method 'loginButtonOnClick'");
    ogLoginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginButtonOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    ScLoginSignupActivity target = this.target;
    // A second call finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bgImageView = null;
    target.loginSignupToolBar = null;
    target.ogScrollView = null;
    target.ogSignupFrameLayout = null;
    target.linkScrollView = null;
    target.logosLinearLayout = null;
    target.logoLeftImageView = null;
    target.logoRightImageView = null;
    target.linkTitleTextView = null;
    target.linkSubtitleTextView = null;
    target.linkFacebookFrameLayout = null;
    target.linkGoogleFrameLayout = null;
    target.linkLinkedinFrameLayout = null;
    target.linkSignupFrameLayout = null;
    target.linkLoginButton = null;

    // Removing the listeners drops the anonymous classes, which hold the captured target, so these
    // views no longer keep the activity reachable.
    linkLoginButtonView.setOnClickListener(null);
    linkLoginButtonView = null;
    ogSignupButtonView.setOnClickListener(null);
    ogSignupButtonView = null;
    linkSignupButtonView.setOnClickListener(null);
    linkSignupButtonView = null;
    ogLoginButtonView.setOnClickListener(null);
    ogLoginButtonView = null;
  }
}
