/*
 * Wires the activity's view fields by looking up each id in a root view and checking its type.
 * unbind later clears the same fields. Each findRequiredViewAsType call throws if its view is
 * missing or has another type, so the layout must contain all nine ids.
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

public class ScViewQrCodeActivity_ViewBinding implements Unbinder {
  private ScViewQrCodeActivity target;

  public ScViewQrCodeActivity_ViewBinding(ScViewQrCodeActivity target) {
    // The window's decor view serves as the root, so any view in the activity's hierarchy can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public ScViewQrCodeActivity_ViewBinding(ScViewQrCodeActivity target, View source) {
    this.target = target;

    // The string names the field in the exception message if the lookup fails.
    target.viewQrCodeToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_view_qr_code_toolbar, "field 'viewQrCodeToolbar'", Toolbar.class);
    target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
    target.toolbarCollapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_view_qr_code_toolbar_ctl, "field 'toolbarCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.toolbarBgImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_view_qr_code_toolbar_bg, "field 'toolbarBgImageView'", ImageView.class);
    target.toolbarLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_view_qr_code_toolbar_ll, "field 'toolbarLinearLayout'", LinearLayout.class);
    target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_view_qr_code_iv_avatar, "field 'avatarImageView'", ImageView.class);
    target.qrCodeImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_view_qr_code_iv_qr, "field 'qrCodeImageView'", ImageView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_view_qr_code_tv_name, "field 'nameTextView'", TextView.class);
    target.idTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_view_qr_code_tv_id, "field 'idTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ScViewQrCodeActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are nulled, so this binding no longer
    // holds the activity.
    this.target = null;

    // Nulling every view field lets the views be collected even while the activity object
    // survives.
    target.viewQrCodeToolbar = null;
    target.progressLinearLayout = null;
    target.toolbarCollapsingToolbarLayout = null;
    target.toolbarBgImageView = null;
    target.toolbarLinearLayout = null;
    target.avatarImageView = null;
    target.qrCodeImageView = null;
    target.nameTextView = null;
    target.idTextView = null;
  }
}
