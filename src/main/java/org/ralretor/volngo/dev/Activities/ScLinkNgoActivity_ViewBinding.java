/*
 * Connects ScLinkNgoActivity's layout views to its annotated fields and routes clicks on the id
 * row to idOnClick. The activity constructor uses the window's decor view as the search root, and
 * unbind clears every field and the listener again.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScLinkNgoActivity_ViewBinding implements Unbinder {
  private ScLinkNgoActivity target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View idView;

  public ScLinkNgoActivity_ViewBinding(ScLinkNgoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScLinkNgoActivity_ViewBinding(final ScLinkNgoActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type, so a
    // layout change that drops one of these views fails at bind time.
    target.linkNgoToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_link_ngo_toolbar, "field 'linkNgoToolbar'", Toolbar.class);
    target.userAddTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_link_ngo_tv_user_add, "field 'userAddTextView'", TextView.class);
    target.userLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_link_ngo_ll_user, "field 'userLinearLayout'", LinearLayout.class);
    target.userImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_link_ngo_iv_user, "field 'userImageView'", ImageView.class);
    target.userNameTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_link_ngo_tv_user_name, "field 'userNameTextView'", TextView.class);
    target.userSubheadTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_link_ngo_tv_user_subhead, "field 'userSubheadTextView'", TextView.class);
    target.orgTitleTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_link_ngo_tv_org_title, "field 'orgTitleTextView'", TextView.class);
    target.orgTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_link_ngo_tv_org, "field 'orgTextView'", TextView.class);
    target.idTitleTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_link_ngo_tv_id_title, "field 'idTitleTextView'", TextView.class);
    target.idTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_link_ngo_tv_id, "field 'idTextView'", TextView.class);
    target.extraDetailsLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_link_ngo_ll_extra_details, "field 'extraDetailsLinearLayout'", LinearLayout.class);
    View view = Utils.findRequiredView(source, R.id.activity_sc_link_ngo_ll_id, "method 'idOnClick'");
    idView = view;
    // DebouncingOnClickListener ignores a second click that arrives right after the first, so a
    // quick double tap opens one input dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.idOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    ScLinkNgoActivity target = this.target;
    // A second unbind throws, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linkNgoToolbar = null;
    target.userAddTextView = null;
    target.userLinearLayout = null;
    target.userImageView = null;
    target.userNameTextView = null;
    target.userSubheadTextView = null;
    target.orgTitleTextView = null;
    target.orgTextView = null;
    target.idTitleTextView = null;
    target.idTextView = null;
    target.extraDetailsLinearLayout = null;

    // The listener is removed so the id row no longer refers to the activity after unbind.
    idView.setOnClickListener(null);
    idView = null;
  }
}
