/*
 * Binds the two-factor page's widget fields from the inflated view and clears them again on
 * unbind. Every lookup is optional and leaves a field null when its id is not in the layout,
 * because each page inflates only one of the four layouts. unbind may run only once: a second call
 * throws IllegalStateException.
 */
package org.ralretor.volngo.dev.Fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.ralretor.volngo.dev.R;

public class ScTwoFactorAuthenticationFragment_ViewBinding implements Unbinder {
  private ScTwoFactorAuthenticationFragment target;

  public ScTwoFactorAuthenticationFragment_ViewBinding(
      ScTwoFactorAuthenticationFragment target,
      View source
  ) {
    this.target = target;

    // For example, on the QR page the get-started, code and turn-off ids are absent, so those
    // three fields stay null.
    target.getStartedButton = Utils.findOptionalViewAsType(source, R.id.fragment_sc_two_factor_auth_btn_get_started, "field 'getStartedButton'", Button.class);
    target.onDeviceButton = Utils.findOptionalViewAsType(source, R.id.fragment_sc_two_factor_auth_btn_on_device, "field 'onDeviceButton'", Button.class);
    target.qrCodeImageView = Utils.findOptionalViewAsType(source, R.id.fragment_sc_two_factor_auth_iv_qr_code, "field 'qrCodeImageView'", ImageView.class);
    target.copyKeyButton = Utils.findOptionalViewAsType(source, R.id.fragment_sc_two_factor_auth_btn_copy_key, "field 'copyKeyButton'", Button.class);
    target.codeTextInputLayout = Utils.findOptionalViewAsType(source, R.id.fragment_sc_two_factor_auth_til_code, "field 'codeTextInputLayout'", TextInputLayout.class);
    target.codeEditText = Utils.findOptionalViewAsType(source, R.id.fragment_sc_two_factor_auth_et_code, "field 'codeEditText'", TextInputEditText.class);
    target.turnOffButton = Utils.findOptionalViewAsType(source, R.id.fragment_sc_two_factor_auth_btn_turn_off, "field 'turnOffButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScTwoFactorAuthenticationFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing the target first is what makes a repeated unbind fail at the check above.
    this.target = null;

    target.getStartedButton = null;
    target.onDeviceButton = null;
    target.qrCodeImageView = null;
    target.copyKeyButton = null;
    target.codeTextInputLayout = null;
    target.codeEditText = null;
    target.turnOffButton = null;
  }
}
