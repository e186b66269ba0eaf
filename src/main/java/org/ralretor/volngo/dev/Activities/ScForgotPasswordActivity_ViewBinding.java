/*
 * Assigns the forgot-password activity's root view, toolbar, email field, email error text and
 * email icon from a layout, and releases them in unbind. Without an explicit root, the activity's
 * window decor view is searched. Every lookup is required, so a missing id or a view of the wrong
 * class fails when the binding is created, naming the field.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScForgotPasswordActivity_ViewBinding implements Unbinder {
    private ScForgotPasswordActivity target;

    public ScForgotPasswordActivity_ViewBinding(ScForgotPasswordActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ScForgotPasswordActivity_ViewBinding(ScForgotPasswordActivity target, View source) {
        this.target = target;

        // The root is fetched as a plain View, so a view of any class with this id is accepted.
        target.rootView = Utils.findRequiredView(source, R.id.activity_sc_forgot_password_root, "field 'rootView'");

        target.loginToolBar = Utils.findRequiredViewAsType(source, R.id.activity_sc_forgot_password_toolbar, "field 'loginToolBar'", Toolbar.class);

        target.emailEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_forgot_password_et_email, "field 'emailEditText'", EditText.class);
        target.emailErrorTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_forgot_password_tv_email_error, "field 'emailErrorTextView'", TextView.class);
        target.emailIconImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_forgot_password_iv_email_icon, "field 'emailIconImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        ScForgotPasswordActivity target = this.target;
        // Clearing target before the fields makes any second unbind throw rather than null the
        // fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootView = null;

        target.loginToolBar = null;

        target.emailEditText = null;
        target.emailErrorTextView = null;
        target.emailIconImageView = null;
    }
}
