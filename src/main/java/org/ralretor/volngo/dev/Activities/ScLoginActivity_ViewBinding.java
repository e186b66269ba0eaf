/*
 * Connects ScLoginActivity's annotated view fields to views looked up by id, and routes the login
 * button's clicks to loginButtonOnClick. unbind undoes both links.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScLoginActivity_ViewBinding implements Unbinder {
    private ScLoginActivity target;

    /**
     * Kept so that unbind can remove the click listener from the same button it was set on.
     */
    private View view7f0901f5;

    public ScLoginActivity_ViewBinding(ScLoginActivity target) {
        // Without an explicit source view, views are searched from the activity window's decor
        // view.
        this(target, target.getWindow().getDecorView());
    }

    public ScLoginActivity_ViewBinding(final ScLoginActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup fails with the quoted field name if the id is absent or the view has the
        // wrong type.
        target.loginToolBar = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_toolbar, "field 'loginToolBar'", Toolbar.class);
        target.emailEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_et_email, "field 'emailEditText'", EditText.class);
        target.emailErrorTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_tv_email_error, "field 'emailErrorTextView'", TextView.class);
        target.emailIconImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_iv_email_icon, "field 'emailIconImageView'", ImageView.class);
        target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_et_password, "field 'passwordEditText'", EditText.class);
        target.passwordErrorTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_tv_password_error, "field 'passwordErrorTextView'", TextView.class);
        target.passwordIconImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_iv_password_icon, "field 'passwordIconImageView'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.activity_sc_login_btn_login, "method 'loginButtonOnClick'");
        view7f0901f5 = view;
        // The debouncing listener drops clicks repeated in quick succession, so a fast double tap
        // calls loginButtonOnClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loginButtonOnClick();
            }
        });
    }

    @Override
    public void unbind() {
        ScLoginActivity target = this.target;
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.loginToolBar = null;
        target.emailEditText = null;
        target.emailErrorTextView = null;
        target.emailIconImageView = null;
        target.passwordEditText = null;
        target.passwordErrorTextView = null;
        target.passwordIconImageView = null;

        // Removing the listener releases the button's hold on the activity.
        view7f0901f5.setOnClickListener(null);
        view7f0901f5 = null;
    }
}
