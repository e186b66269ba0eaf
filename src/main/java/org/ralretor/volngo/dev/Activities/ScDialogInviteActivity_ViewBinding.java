/*
 * Fills ScDialogInviteActivity's three view fields and wires its copy and reset buttons to
 * onCopyClick and onResetClick through DebouncingOnClickListener. Both button views are kept in
 * fields so unbind can detach their listeners. Any missing id or wrong view type makes the
 * constructor throw.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScDialogInviteActivity_ViewBinding implements Unbinder {
  private ScDialogInviteActivity target;

  /**
   * The copy button, kept only so unbind can remove its click listener.
   */
  private View view7f090112;

  /**
   * The reset button, kept for the same reason.
   */
  private View view7f090113;

  public ScDialogInviteActivity_ViewBinding(ScDialogInviteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScDialogInviteActivity_ViewBinding(final ScDialogInviteActivity target, View source) {
    this.target = target;

    View view;
    target.rootView = Utils.findRequiredView(source, R.id.activity_sc_dialog_invite_root, "field 'rootView'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_invite_toolbar, "field 'toolbar'", Toolbar.class);
    target.secretTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_invite_tv_secret, "field 'secretTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.activity_sc_dialog_invite_btn_copy, "method 'onCopyClick'");
    view7f090112 = view;
    // DebouncingOnClickListener ignores a click that arrives right after another, so a fast double
    // tap starts the action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCopyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_sc_dialog_invite_btn_reset, "method 'onResetClick'");
    view7f090113 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetClick();
      }
    });
  }

  @Override
  public void unbind() {
    ScDialogInviteActivity target = this.target;
    // A second unbind throws, because target is cleared first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.toolbar = null;
    target.secretTextView = null;

    // Removing the listeners drops the anonymous classes that hold a reference to the activity.
    view7f090112.setOnClickListener(null);
    view7f090112 = null;
    view7f090113.setOnClickListener(null);
    view7f090113 = null;
  }
}
