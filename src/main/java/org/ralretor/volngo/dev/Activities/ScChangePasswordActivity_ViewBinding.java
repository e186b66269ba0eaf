/*
 * Connects the change-password screen's fields to views looked up by id and later releases them. A
 * constructor fills seven fields of the target activity in one pass. Unbind may be called once; it
 * nulls the same seven fields and drops the target, so the binding no longer holds the activity or
 * its views.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Views.CustomTextInputLayout;

public class ScChangePasswordActivity_ViewBinding implements Unbinder {
  private ScChangePasswordActivity target;

  public ScChangePasswordActivity_ViewBinding(ScChangePasswordActivity target) {
    // Searching from the window's decor view covers the whole window, so the layout must already
    // be set on the activity before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public ScChangePasswordActivity_ViewBinding(ScChangePasswordActivity target, View source) {
    this.target = target;

    // rootView is looked up without a type check because its field is a plain View. If any id here
    // is absent from the layout, the lookup throws, and the quoted field name appears in the
    // message.
    target.rootView = Utils.findRequiredView(source, R.id.activity_sc_change_password_root, "field 'rootView'");
    target.changePasswordToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_change_password_toolbar, "field 'changePasswordToolbar'", Toolbar.class);
    target.passwordExpiredTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_change_password_tv_password_expired, "field 'passwordExpiredTextView'", TextView.class);
    target.oldPasswordTextInputLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_change_password_til_old_password, "field 'oldPasswordTextInputLayout'", CustomTextInputLayout.class);
    target.oldPasswordEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_change_password_et_old_password, "field 'oldPasswordEditText'", TextInputEditText.class);
    target.newPasswordTextInputLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_change_password_til_new_password, "field 'newPasswordTextInputLayout'", CustomTextInputLayout.class);
    target.newPasswordEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_change_password_et_new_password, "field 'newPasswordEditText'", TextInputEditText.class);
  }

  @Override
  public void unbind() {
    ScChangePasswordActivity target = this.target;
    // Guards against a second unbind. The target is cleared before the fields, so any repeat call
    // fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.changePasswordToolbar = null;
    target.passwordExpiredTextView = null;
    target.oldPasswordTextInputLayout = null;
    target.oldPasswordEditText = null;
    target.newPasswordTextInputLayout = null;
    target.newPasswordEditText = null;
  }
}
